/*
 * Holds compile-time Russian string constants used as event names, parameter keys and parameter
 * values for advertising statistics. They cover slot events for two ad sources, generic request
 * and show events, slot-banner availability, block types, viewing quartiles and skip or error
 * outcomes. Each const val in the companion object is inlined where it is used, so changing a
 * string alters the reported text and requires recompiling callers. Several constants share one
 * value, so reported data cannot tell them apart by text alone.
 */
package alnera.ru.ctv.Constants

class AdvertasingStatistic {
    companion object {
        //source
        const val slotTeletargetName        = "Показ рекламы Teletaget"
        const val slotErrorTeletargetName   = "ошибка"
        const val slotShowTeletargetName    = "показ"
        const val slotClickTeletargetName   = "клик"

        const val slotTvisName              = "Показ рекламы TVIS"
        const val slotErrorTvisName         = "ошибка"
        const val slotShowTvisName          = "показ"
        const val slotClickTvisName         = "клик"
        /**
         * Only the TVIS group defines an expanded event, and the Teletarget group has no
         * counterpart.
         */
        const val slotExpandedTvisName      = "раскрытие"

        /**
         * This value is a prefix of advertEventNameTvMain and of both slot names, so a starts-with
         * check on it matches all four strings.
         */
        const val advertEventNameMain = "Показ рекламы"
        const val advertEventNameTvMain = "Показ рекламы TV"
        const val advertEventNameShow = "показан"
        const val advertEventNameRequested = "запрошен"
        const val advertEventNameRecivied = "получен"
        const val advertEventNameBadRecivied = "нет рекламы"
        const val advertEventNameBlockExist = "есть"
        const val advertEventNameBlockNotExist = "нет"
        const val advertEventNamePreroll = "пре"
        const val advertEventNamePositionBlock = "положение блока"
        const val advertEventNamePostroll = "пост"
        const val advertEventNameMid35 = "мид35"
        const val advertEventNameChannel = "канал"
        const val advertEventNameSlot = "слот"
        const val advertEventNameSlotEnable = "доступен"
        const val advertEventNameSlotDisabled = "недоступен"
        /**
         * advertEventNameSlotCause and slotBannerCause both hold причина, and
         * advertEventNameCauseUnavailable equals slotBannerBan, so cause keys and values overlap
         * between the generic and slot-banner groups.
         */
        const val advertEventNameSlotCause = "причина"
        const val advertEventNameCauseSubcription = "подписка"
        const val advertEventNameCauseTimeout = "таймаут"
        const val advertEventNameCauseUnavailable = "запрещен показ"
        const val advertEventNameBlockError = "ошибка конфига"
        const val advertEventNameBlockMain = "блок"
        const val advertEventNameVideoTypeOnline = "онлайн"
        const val advertEventNameChromeCast = "chromecast"
        const val advertEventNameMode = "режим"
        const val advertEventNameMoreDetails = "клик сайт"
        const val advertEventNamePurchase = "клик отключение"

        //source slot-banner
        const val slotBannerName = "слот баннер"
        const val slotBannerNoPlace = "нет места"
        const val slotBannerCause = "причина"
        const val slotBannerPurchaise = "подписка"
        const val slotBannerTvMode = "режим тв"
        const val slotBannerWebView = "нет webview"
        const val slotBannerBan = "запрещен показ"
        const val slotBannerUnavailable = "недоступен"
        const val slotBannerAvaliable = "доступен"
        const val slotBannerPositionName = "положение блока"
        const val slotBannerPositionStart = "старт"
        const val slotBannerChannelList = "список каналов"
        const val slotBannerOrientation = "ориентация"
        const val slotBannerOrientationPortaint = "вертикальная"
        const val slotBannerOrientationLandscape = "горизонтальная"
        const val slotBannerChromeCast = "chromecast"

        //type of advertBlock
        const val advertTypeBlock = "тип блока"
        const val advertTypeBlockBanner = "баннер"
        const val advertTypeBlockVideo = "видео"
        const val advertTypeBlockInterstitial = "межстранич"

        /**
         * The four quartile values differ only in the percentage, marking 25, 50, 75 and 100
         * percent of an ad watched.
         */
        const val firstQuartile = "досмотр 25%"
        const val midQuartile = "досмотр 50%"
        const val thirdQuartile = "досмотр 75%"
        const val endQuartile = "досмотр 100%"

        const val skippedName = "пропущен"

        const val errorLoadName = "ошибка загрузки"
        const val skippedBackName = "назад"
        /**
         * The parenthetical is part of the value itself, so it appears verbatim wherever this
         * string is used.
         */
        const val stoppedName = "остановлен (в статистику не идет)"
        const val errorWatchName = "ошибка показа"
        const val scte35EventName = "scte-35"

        const val advertEventNameStart = "старт"
    }
}
