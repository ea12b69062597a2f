/*
 * Resolves the viewer's time zone, picks the orbit for it and builds the live stream data source.
 * A chosen zone or a missing API URL resolves at once on the calling thread; otherwise a time zone
 * request is enqueued and its callback continues. Every path but a cancelled request ends in
 * onTimezone, which reports the zone, then the data source, to streamDataCallback.
 */
package ru.welsavia.channelone.tv1player.api

import java.util.TimeZone
import kotlin.math.abs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Picks the orbit nearest to the viewer's time zone and hands its live stream URLs to the
 * callback. The time zone is the one the host chose, else the one the time zone API reports, else
 * the config's default, else the device's.
 */
class OrbitInfoProvider(
    retrofit: Retrofit,
    private val configuration: PlayerConfiguration,
    private val streamDataCallback: StreamDataCallback,
    private val secondaryApiErrorListener: SecondaryApiErrorListener?
) {
    private val timezoneApi = retrofit.create(TimezoneApi::class.java)
    /**
     * Only the latest request is held; a second setUpCurrentOrbit while one is pending replaces
     * it.
     */
    private var activeCall: Call<TimezoneResponse>? = null

    fun setUpCurrentOrbit() {
        val selected = configuration.clientSelectedTimezone
        val timezoneApiUrl = configuration.timezoneApiUrl
        when {
            // An empty selection counts as none.
            !selected.isNullOrEmpty() -> onTimezone(selected)
            timezoneApiUrl.isNullOrEmpty() -> onTimezone(fallbackTimezone())
            else -> requestTimezone(timezoneApiUrl)
        }
    }

    /**
     * A cancelled request reports nothing.
     */
    fun cancelActiveCall() {
        // After cancel, onFailure sees isCanceled and returns without reporting.
        activeCall?.cancel()
        activeCall = null
    }

    private fun requestTimezone(url: String) {
        val call = timezoneApi.getTimezone(url)
        activeCall = call
        call.enqueue(object : Callback<TimezoneResponse> {
            override fun onResponse(call: Call<TimezoneResponse>, response: Response<TimezoneResponse>) {
                activeCall = null
                val timezone = response.body()?.timezone
                // A successful code with a null or empty timezone also falls back.
                if (response.isSuccessful && !timezone.isNullOrEmpty()) {
                    onTimezone(timezone)
                } else {
                    onTimezoneError(url)
                }
            }

            override fun onFailure(call: Call<TimezoneResponse>, t: Throwable) {
                activeCall = null
                if (!call.isCanceled) onTimezoneError(url)
            }
        })
    }

    private fun onTimezoneError(url: String) {
        Loggi.w("TIMEZONE_API_ERROR, url is: $url")
        secondaryApiErrorListener?.onSecondaryApiError("TIMEZONE_API_ERROR", url)
        onTimezone(fallbackTimezone())
    }

    /**
     * An empty default counts as none, so the device's zone is used.
     */
    private fun fallbackTimezone(): String =
        configuration.defaultTimezone?.takeIf { it.isNotEmpty() } ?: TimeZone.getDefault().id

    private fun onTimezone(timezone: String) {
        streamDataCallback.sendSelectedTimezone(timezone)
        // The orbit with a zone nearest to the viewer's by UTC offset now, the first of equals; an
        // orbit without zones only when none has one.
        val now = System.currentTimeMillis()
        // getTimeZone gives GMT for an unknown id, so a bad name counts as offset 0.
        val offset = TimeZone.getTimeZone(timezone).getOffset(now)
        // Example: viewer at +3 h; orbit A with zones +2 h and +7 h scores 1 h, orbit B with +3 h
        // scores 0, so B wins; no orbits gives null.
        val orbit = configuration.orbits.orEmpty().minByOrNull { orbit ->
            orbit.timezones.orEmpty().minOfOrNull { abs(TimeZone.getTimeZone(it).getOffset(now) - offset) } ?: Int.MAX_VALUE
        }
        Loggi.d("ORBIT", "timezone $timezone gives orbit ${orbit?.name}")
        // A null orbit still yields a data source from the config's lists and EPG URL.
        streamDataCallback.collectStreamDataSource(map(orbit))
    }

    /**
     * Single URLs come from the orbit and the URL lists from the config, except proxyTypeUrls; the
     * EPG URL falls back to the config's.
     */
    private fun map(orbit: Orbit?) = LiveStreamApiDataSource(
        apiFormat = orbit?.apiFormat,
        apiUrl = orbit?.apiUrl,
        apiUrls = configuration.apiUrls,
        apiHlsUrl = orbit?.hlsSessionUrl,
        apiHlsUrls = configuration.hlsSessionUrls,
        apiAdUrl = orbit?.apiAdUrl,
        apiAdUrls = configuration.apiAdUrls,
        proxyTypeUrls = orbit?.proxyTypeUrls,
        epgUrl = orbit?.epgUrl ?: configuration.epgUrl,
        adInjectionsScheduleUrl = orbit?.adInjectionsScheduleUrl,
        adRestrictionsApiUrl = orbit?.restrictionsApiUrl
    )

    internal interface TimezoneApi {
        @GET
        fun getTimezone(@Url url: String): Call<TimezoneResponse>
    }

    internal data class TimezoneResponse(val timezone: String?)
}
