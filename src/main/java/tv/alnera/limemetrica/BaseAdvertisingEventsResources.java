/*
 * Holds the fixed Russian-language labels used to build advertising analytics events. They cover
 * event names for regular and TV playback, the stages of an ad request, block types and positions,
 * and reasons an ad was not shown. They also cover slot and banner availability, playback
 * quartiles, exit and error outcomes, and click actions. Every value is a static String constant,
 * and the private constructor leaves INSTANCE as the single instance, which holds no state of its
 * own.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

/**
 * This class contain a list of resources, which is needed for creating events,
 * which track an advertising.
 */
public final class BaseAdvertisingEventsResources {

    /**
     * Differs from advertEventNameShowAds only in the case of its first letter, so any
     * case-sensitive comparison or analytics key treats the two as different strings.
     */
    @NotNull
    public static final String advertEventNameMain = "Показ рекламы";

    @NotNull
    public static final String advertEventNameTvMain = "Показ рекламы TV";

    /**
     * Has the same text as slotBannerPositionStart, but the two constants are independent, so
     * editing one leaves the other unchanged.
     */
    @NotNull
    public static final String advertEventNameStart = "старт";

    @NotNull
    public static final String advertEventNameBlockMain = "блок";

    @NotNull
    public static final String advertEventNameBlockExist = "есть";

    @NotNull
    public static final String advertEventNameBlockNotExist = "нет";

    @NotNull
    public static final String advertEventNameBlockError = "ошибка конфига";

    @NotNull
    public static final String advertEventNameBadReceived = "нет рекламы";

    @NotNull
    public static final String advertEventNameCauseDisallowMid35 = "запрещен мид35";

    @NotNull
    public static final String advertEventNameCauseTV = "режим тв";

    @NotNull
    public static final String advertEventNameCauseTimeout = "таймаут";

    /**
     * Has the same text as slotBannerPositionName. In the same way, advertEventNameChromeCast,
     * advertEventNameSlotEnable and advertEventNameSlotDisabled equal slotBannerChromeCast,
     * slotBannerAvailable and slotBannerUnavailable. A change to one constant in a pair does not
     * reach its partner.
     */
    @NotNull
    public static final String advertEventNamePositionBlock = "положение блока";

    @NotNull
    public static final String advertEventNameOrientationBlock = "ориентация блока";

    @NotNull
    public static final String advertTypeBlock = "тип блока";

    @NotNull
    public static final String advertTypeBlockVideo = "видео";

    @NotNull
    public static final String advertTypeBlockInterstitial = "межстранич";

    @NotNull
    public static final String advertEventNameRequested = "запрошен";

    @NotNull
    public static final String advertEventNameReceived = "получен";

    @NotNull
    public static final String advertEventNameShow = "показан";

    /**
     * These four labels (preroll, mid, mid35 and postroll) mark where in playback a requested ad
     * break sits.
     */
    @NotNull
    public static final String advertEventNamePreroll = "пре";

    @NotNull
    public static final String advertEventNameMid = "мид";

    @NotNull
    public static final String advertEventNameMid35 = "мид35";

    @NotNull
    public static final String advertEventNamePostroll = "пост";

    @NotNull
    public static final String advertEventNameShowAds = "показ рекламы";

    @NotNull
    public static final String advertEventNameCauseUnavailable = "запрещен показ";

    @NotNull
    public static final String advertEventNameSlot = "слот";

    @NotNull
    public static final String advertEventNameChromeCast = "chromecast";

    @NotNull
    public static final String advertEventNameSlotDisabled = "недоступен";

    @NotNull
    public static final String advertEventNameSlotEnable = "доступен";

    @NotNull
    public static final String advertEventNameMode = "режим";

    @NotNull
    public static final String slotBannerPositionName = "положение блока";

    @NotNull
    public static final String slotBannerPositionStart = "старт";

    @NotNull
    public static final String slotBannerAvailable = "доступен";

    @NotNull
    public static final String slotBannerChromeCast = "chromecast";

    @NotNull
    public static final String slotBannerWebView = "нет webview";

    @NotNull
    public static final String slotBannerUnavailable = "недоступен";

    @NotNull
    public static final String slotBannerName = "слот баннер";

    @NotNull
    public static final String slotBannerNoPlace = "нет места";

    /**
     * The four quartile labels put their percentages (25, 50, 75 and 100) directly in the text, so
     * a new threshold needs its own constant.
     */
    @NotNull
    public static final String firstQuartile = "досмотр 25%";

    @NotNull
    public static final String midQuartile = "досмотр 50%";

    @NotNull
    public static final String thirdQuartile = "досмотр 75%";

    @NotNull
    public static final String completeQuartile = "досмотр 100%";

    @NotNull
    public static final String channelListName = "список каналов";

    @NotNull
    public static final String favouriteName = "избранное";

    @NotNull
    public static final String exitFullScreenName = "выходФС";

    @NotNull
    public static final String exitName = "выход";

    @NotNull
    public static final String errorLoadName = "ошибка загрузки";

    @NotNull
    public static final String errorWatchName = "ошибка показа";

    @NotNull
    public static final String skippedName = "пропущен";

    @NotNull
    public static final String tvisName = "ТВИС";

    @NotNull
    public static final String scte35EventName = "scte-35";

    @NotNull
    public static final String advertEventNameMoreDetails = "клик сайт";

    @NotNull
    public static final String advertEventNamePurchase = "клик отключение";

    /**
     * Make shared object [BaseAdvertisingEventsResources]
     */
    @NotNull
    public static final BaseAdvertisingEventsResources INSTANCE = new BaseAdvertisingEventsResources();

    /**
     * Private, so no code outside the class can create an instance besides INSTANCE.
     */
    private BaseAdvertisingEventsResources() {

    }
}
