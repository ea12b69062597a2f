/*
 * Holds the Russian-language labels that the metrics code sends for application-level events. They
 * cover first start and onboarding, the channel list and search, favourites, the side bar, player
 * types, the programme guide, and watch-time details such as display mode, stream source and time
 * zones. Each label is a public static final String set from a literal, so it is a compile-time
 * constant that Java copies into every class that reads it. A changed value reaches callers only
 * after they are recompiled. The class keeps no state, and its private constructor leaves INSTANCE
 * as its only object.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

/**
 * The class is final and its constructor is private, so it can be neither subclassed nor built
 * from outside. Because every field is static, INSTANCE is only needed where code wants an object
 * reference rather than the class name.
 */
public final class BaseApplicationEventsResources {
    @NotNull
    public static final String firstStartName = "первый запуск";
    @NotNull
    public static final String onBoardingName = "первый запуск регион";
    @NotNull
    public static final String moveOnChannel = "Переход на канал";
    @NotNull
    public static final String channelsListName = "список каналов";
    @NotNull
    public static final String screenName = "экран";
    @NotNull
    public static final String favourite = "Избранное";
    /**
     * favouriteActionAdd and favouriteActionDel are compared as exact text, so any change to their
     * wording or case makes a new, separate value.
     */
    @NotNull
    public static final String favouriteActionAdd = "добавить";
    @NotNull
    public static final String favouriteActionDel = "удалить";
    @NotNull
    public static final String enableNotificationName = "включить уведомление";
    @NotNull
    public static final String channelIdName = "id канала";
    @NotNull
    public static final String goToChannelName = "перейти на канал";
    @NotNull
    public static final String searchName = "поиск";
    @NotNull
    public static final String sideBar = "Сайдбар";
    @NotNull
    public static final String shelfName = "полка";
    @NotNull
    public static final String categoryName = "категории";
    @NotNull
    public static final String modePlayerName = "режим";
    @NotNull
    public static final String startWatching = "Старт просмотра";
    @NotNull
    public static final String summaryEventName = "summary";
    @NotNull
    public static final String supportSideBarEventName = "написать в поддержку";
    @NotNull
    public static final String telegramSideBarEventName = "телеграм-канал";
    @NotNull
    public static final String shareSideBarEventName = "поделиться";
    @NotNull
    public static final String settingsSideBarEventName = "настройки";
    @NotNull
    public static final String rateSideBarEventName = "оценить приложение";
    @NotNull
    public static final String shareApp = "Поделиться приложением";

    /**
     * playerTypeWeb has the same text as watchTimeWebViewName. Equal constant strings are
     * interned, so the two fields hold one String object and neither == nor equals can tell them
     * apart.
     */
    @NotNull
    public static final String playerTypeName = "тип плеера";
    @NotNull
    public static final String playerTypeWeb = "вебвью";
    @NotNull
    public static final String playerTypeValvoro = "витрина";
    @NotNull
    public static final String playerTypeStandard = "стандартный";
    @NotNull
    public static final String purchaseSideBarScreenEventName = "экран подписки";
    /**
     * tvProgramName and programName differ only in the case of their first letter. String equality
     * is case-sensitive, so they are two distinct values, and tvProgramName equals
     * BasePlayerEventsResources.epgEventNameLime.
     */
    @NotNull
    public static final String tvProgramName = "Телепрограмма";
    @NotNull
    public static final String programName = "телепрограмма";

    @NotNull
    public static final String lastChannelName = "последний канал";

    @NotNull
    public static final String epgProgramName = "программа";
    /**
     * Each demo label is written out in full as a base label plus a ": демо" suffix, for example
     * channelsListName becoming channelsListDemoName. Nothing concatenates them, so editing a base
     * label leaves its demo form unchanged.
     */
    @NotNull
    public static final String channelsListDemoName = "список каналов: демо";
    @NotNull
    public static final String epgProgramError = "epg отсутствует";
    @NotNull
    public static final String epgProgramErrorParse = "ошибка парсинга";
    @NotNull
    public static final String searchDemoName = "поиск: демо";
    @NotNull
    public static final String shelfDemoName = "полка: демо";

    @NotNull
    public static final String playerScreenName = "плеер";
    @NotNull
    public static final String watchTimeName = "Время просмотра";
    @NotNull
    public static final String viewIconsName = "просмотр иконки";
    @NotNull
    public static final String viewArrowsName = "просмотр стрелки";
    @NotNull
    public static final String viewNumberName = "просмотр номер";
    @NotNull
    public static final String watchTimeQuality = "качество";
    @NotNull
    public static final String watchTimeDisplayName = "отображение";
    @NotNull
    public static final String watchTimeDisplayVideo = "видео";
    @NotNull
    public static final String watchTimeDisplaySound = "звук";
    /**
     * watchTimeTimeZoneUserName uses a shortened word, while
     * BaseProfileEventsResources.userTimeZoneName spells it out, so the two are different strings.
     */
    @NotNull
    public static final String watchTimeTimeZoneUserName = "таймзона польз";
    @NotNull
    public static final String watchTimeStreamName = "поток";
    @NotNull
    public static final String watchTimeTimeZoneStreamName = "таймзона потока";
    @NotNull
    public static final String watchTimeArchiveOurCdnName = "архив наш cdn";
    @NotNull
    public static final String watchTimeOurCdnName = "наш cdn";
    @NotNull
    public static final String watchTimeForeignUrlCdnName = "внешний видеопоток";
    @NotNull
    public static final String watchTimeDisplayMiniPlayer = "мини-плеер";
    @NotNull
    public static final String watchTimeForeignPlayerCdnName = "внешний плеер";
    @NotNull
    public static final String watchTimeWebViewName = "вебвью";
    @NotNull
    public static final String watchTimeDisplayCast = "chromecast";
    @NotNull
    public static final String watchTimeDisplayPip = "окно";
    @NotNull
    public static final String subscriptionName = "подписка";

    /**
     * INSTANCE is created when the class is initialised. Reading the String constants does not
     * trigger that initialisation, because the compiler inlines them.
     */
    @NotNull
    public static final BaseApplicationEventsResources INSTANCE = new BaseApplicationEventsResources();

    /**
     * Private, so INSTANCE is the only instance made without reflection.
     */
    private BaseApplicationEventsResources() {}
}
