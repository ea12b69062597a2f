package ru.welsavia.channelone.tv1player.player.model

/**
 * What the player tells its host about the current video. The duration is in milliseconds.
 */
class ValvoroPlayerMetaInfo {
    var urlType: UrlType? = null
    var title: String? = null
    var duration: Long = 0
    var link: String? = null
    var poster: String? = null

    enum class UrlType { LIVE, VOD, CHANNEL }
}
