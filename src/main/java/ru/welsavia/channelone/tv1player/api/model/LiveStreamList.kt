/*
 * Gson model of a live-stream list response. It holds location fields, stream URL lists per
 * format, and second offsets between air time, stream time and the client time zone.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * items has no SerializedName, so Gson maps it from the JSON key "items".
 */
data class LiveStreamList(

    @SerializedName("timezone")
    val timeZone: String?,

    @SerializedName("country")
    val country: String?,

    @SerializedName("geo")
    val geo: String?,

    var items: Array<Item>?,

    @SerializedName("hls")
    var hls: List<String>?,

    @SerializedName("mpd")
    var mpd: List<String>?,

    @SerializedName("mpdp")
    var mpdp: List<String>?,

    @SerializedName("m3u8p")
    var m3u8p: List<String>?,

    @SerializedName("hds")
    var hds: List<String>?,

    @SerializedName("hls_airtime_minus_streamtime_sec")
    var hlsTimeStampDelta: Int?,

    @SerializedName("dash_airtime_minus_streamtime_sec")
    var dashTimeStampDelta: Int?,

    @SerializedName("target_client_timezone_sec")
    var clientTimezoneDelta: Int?
) {
    /**
     * True when any of hls, mpd or mpdp has an entry, where a null list counts as empty. m3u8p and
     * hds do not affect the result.
     */
    fun isValid() = hls.isNullOrEmpty().not()
            || mpd.isNullOrEmpty().not()
            || mpdp.isNullOrEmpty().not()
}
