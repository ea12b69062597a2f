/*
 * Lists the places a banner can be shown. Each place carries its event label from
 * BaseBannerEventResources. fromSlotName turns a slot name into a place, and Main is the fallback
 * for any name it does not know.
 */
package tv.alnera.limemetrica.base

import tv.alnera.limemetrica.BaseBannerEventResources

/**
 * value is the label string for the place, taken directly from the shared resource constants.
 */
enum class BannerPlace(val value: String) {
    Start(BaseBannerEventResources.start),
    Main(BaseBannerEventResources.main),
    ChannelList(BaseBannerEventResources.channelList),
    PauseRoll(BaseBannerEventResources.pauseRoll),
    PreRoll(BaseBannerEventResources.preRoll),
    MidRoll(BaseBannerEventResources.midRoll),
    PostRoll(BaseBannerEventResources.postRoll),
    ExitRoll(BaseBannerEventResources.exitRoll),
    ;

    companion object {
        /**
         * Matching is exact and case-sensitive. "MID", "pre" or "MAIN" all fall to else and return
         * Main, and only "MID35" gives MidRoll.
         */
        fun fromSlotName(slotName: String): BannerPlace {
            return when (slotName) {
                "START" -> Start
                "CHANNEL_LIST" -> ChannelList
                "PAUSE" -> PauseRoll
                "PRE" -> PreRoll
                "MID35" -> MidRoll
                "POST" -> PostRoll
                "EXIT" -> ExitRoll
                else -> Main
            }
        }
    }
}
