/*
 * Interfaces for timing milestones and for reporting durations and errors, plus one measurer that
 * ignores every call.
 */
package com.dorsaren.core.metrics

import com.dorsaren.core.metrics.milestones.TimeMilestone

/**
 * Times the span between a milestone's start and its stop.
 */
internal interface TimeMilestoneMeasurer {
    /**
     * The span closes when stopMeasure is called with a milestone of the same key.
     */
    fun startMeasure(timeMilestone: TimeMilestone)

    fun stopMeasure(timeMilestone: TimeMilestone)
}

/**
 * Measures nothing.
 */
internal object DummyTimeMilestoneMeasurer : TimeMilestoneMeasurer {
    /**
     * Both methods do nothing, so callers can hold a measurer and call it even when no timing is
     * wanted.
     */
    override fun startMeasure(timeMilestone: TimeMilestone) {}

    override fun stopMeasure(timeMilestone: TimeMilestone) {}
}

internal interface TimeMilestoneReporter {
    fun report(timeMilestone: TimeMilestone, duration: Long)
}

internal interface ErrorReporter {
    fun reportError(errorGroup: String, message: String)

    fun reportError(errorGroup: String, message: String, throwable: Throwable)
}
