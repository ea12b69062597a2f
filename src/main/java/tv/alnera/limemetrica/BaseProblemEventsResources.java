/*
 * Holds the Russian labels for problem reports in three groups. First come the event name and the
 * issue key, then one descriptive sentence for each kind of problem, and last the screens a report
 * can come from. Every field is a compile-time constant, so readers get a copy of its text at
 * compile time. A changed value therefore needs those readers recompiled before it takes effect.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BaseProblemEventsResources {
    @NotNull
    public static final String problemEventName = "Сообщить о проблеме";
    /**
     * The problem values that follow are whole lowercase phrases. They are matched as exact text,
     * so even a changed space or letter case produces a new value.
     */
    @NotNull
    public static final String issueName = "проблема";
    @NotNull
    public static final String videoErrorProblem = "зависает трансляция канала";
    @NotNull
    public static final String soundErrorProblem = "звука нет или отстает";
    @NotNull
    public static final String lowQualityProblem = "плохое качество изображения или звука";
    @NotNull
    public static final String incorrectEpgProblem = "epg не совпадает с трансляцией";
    @NotNull
    public static final String incorrectEpgTimeProblem = "время в епг не совпадает с моим временем";
    @NotNull
    public static final String adsVolumeProblem = "громкая реклама";
    @NotNull
    public static final String blackScreenProblem = "черный экран";
    @NotNull
    public static final String badAdsProblem = "неподобающая реклама";
    @NotNull
    public static final String emptyEpgProblem = "нет epg";
    @NotNull
    public static final String adsOverlayProblem = "реклама мешает просмотру";
    @NotNull
    public static final String cycleInArchiveProblem = "зацикливание в архиве";
    @NotNull
    public static final String otherProblem = "другое";

    /**
     * Several screen values repeat labels from other classes. playerProblemScreen equals
     * BaseApplicationEventsResources.playerScreenName and channelListProblemScreenScreenScreen
     * equals its channelsListName.
     */
    @NotNull
    public static final String playerProblemScreen = "плеер";
    @NotNull
    public static final String channelListProblemScreenScreenScreen = "список каналов";
    @NotNull
    public static final String splashScreenProblem = "сплэш скрин";
    @NotNull
    public static final String vodProblemScreen = "плеер: vod";
    @NotNull
    public static final String menuProblemScreen = "меню";
    @NotNull
    public static final String profileScreenProblem = "профиль";
    /**
     * sideBarProblem starts lowercase, while BaseApplicationEventsResources.sideBar starts with a
     * capital, so the two strings are not equal.
     */
    @NotNull
    public static final String sideBarProblem = "сайдбар";

    @NotNull
    public static final BaseProblemEventsResources INSTANCE = new BaseProblemEventsResources();

    private BaseProblemEventsResources() {}
}
