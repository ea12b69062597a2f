/*
 * Describes a channel and its analytics sending settings. The two secondary constructors take
 * either a numeric stream id or a string id with a nullable events URL. Both set
 * isNeedSendMediascope to true and turn a null URL into an empty string.
 */
package tv.alnera.vitrinaevents.valvoroAnalytics.data.data

data class ChannelData(
    val channelName: String = "",
    val channelId: String = "-1",
    val isNeedSendValvoro: Boolean = false,
    val isNeedSendMediascope: Boolean = false,
    val valvoroEventsUrl: String = "",
    val drmStatus: Boolean = false,
    val isOnlineActive: Boolean = true
) {
    /**
     * The stream id becomes its decimal string; for example, 42L gives "42".
     */
    constructor(
        channelName: String, streamId: Long, isNeedSendValvoro: Boolean,
        valvoroEventsUrl: String?, drmStatus: Boolean, isOnlineActive: Boolean
    ) : this(
        channelName = channelName,
        channelId = streamId.toString(),
        isNeedSendValvoro = isNeedSendValvoro,
        isNeedSendMediascope = true,
        valvoroEventsUrl = valvoroEventsUrl ?: "",
        drmStatus = drmStatus,
        isOnlineActive = isOnlineActive
    )

    /**
     * Omits isOnlineActive, so it keeps the default of true.
     */
    constructor(
        channelName: String, channelId: String, isNeedSendValvoro: Boolean,
        valvoroEventsUrl: String?, drmStatus: Boolean
    ) : this(
        channelName = channelName,
        channelId = channelId,
        isNeedSendValvoro = isNeedSendValvoro,
        isNeedSendMediascope = true,
        valvoroEventsUrl = valvoroEventsUrl.orEmpty(),
        drmStatus = drmStatus
    )
}
