/*
 * Measures how long each milestone takes: a start call records a time mark in a concurrent map
 * under the milestone's key, and a matching stop call removes it and hands the elapsed time to the
 * reporter.
 */
package com.dorsaren.core.metrics

import com.dorsaren.core.metrics.milestones.DelayedTimeMilestone
import com.dorsaren.core.metrics.milestones.TimeMilestone
import com.dorsaren.core.utils.Time
import java.util.concurrent.ConcurrentHashMap

internal class DefaultTimeMilestoneMeasurer(
    private val time: Time,
    private val reporter: TimeMilestoneReporter,
) : TimeMilestoneMeasurer {

    private val milestones = ConcurrentHashMap<String, Long>()

    override fun startMeasure(timeMilestone: TimeMilestone) {
        // Delayed milestones carry their own start timestamp, so the measured span can begin
        // before this call; all others start now.
        val timeMark = when (timeMilestone) {
            is DelayedTimeMilestone -> timeMilestone.timestamp
            else -> time.now()
        }
        milestones[timeMilestone.key] = timeMark
    }

    override fun stopMeasure(timeMilestone: TimeMilestone) {
        // A stop with no earlier start, or a second stop, finds no entry and reports nothing.
        milestones
            .remove(timeMilestone.key)
            ?.let { time.now() - it }
            ?.let { duration -> reporter.report(timeMilestone, duration) }
    }
}
