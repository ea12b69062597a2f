/*
 * Writes each milestone's duration to the debug log, tagged with the thread name, caller name and
 * milestone key, only when debug logging is on.
 */
package com.dorsaren.core.metrics

import com.dorsaren.core.metrics.milestones.TimeMilestone
import com.dorsaren.core.utils.Log

internal object LogTimeMilestoneReporter : TimeMilestoneReporter {
    override fun report(timeMilestone: TimeMilestone, duration: Long) {
        if (Log.isDebugEnabled) {
            val name = Log.getName(Throwable())
            android.util.Log.d("TLPRT_ANDRD", "${Thread.currentThread().name} $name: ${timeMilestone.key}:${duration}")
        }
    }
}
