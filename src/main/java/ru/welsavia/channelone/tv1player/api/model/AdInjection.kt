/*
 * Schedule ad break; derives its end and tests whether a time falls inside it.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * An ad break of the schedule, in stream seconds.
 */
data class AdInjection(
    @SerializedName("start")
    val adInjectionStartTimestamp: Double,
    @SerializedName("duration")
    val adInjectionDuration: Double
) {
    val adInjectionEndTimestamp: Double
        get() = adInjectionStartTimestamp + adInjectionDuration

    /**
     * Half-open range: start 10.0 and duration 5.0 match 10.0 up to just below 15.0; a zero or
     * negative duration matches nothing.
     */
    fun isValid(timestampInSeconds: Double) =
        adInjectionDuration > 0 && timestampInSeconds >= adInjectionStartTimestamp && timestampInSeconds < adInjectionEndTimestamp
}
