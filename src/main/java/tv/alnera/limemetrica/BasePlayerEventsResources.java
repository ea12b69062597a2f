/*
 * Holds the Russian and Latin labels for player controls: picture-in-picture, guide, scaling
 * modes, sound, lock, tap-to-scale, casting, notifications and problem reports. Each is a
 * compile-time constant that readers inline. The private constructor leaves INSTANCE as the only
 * object.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BasePlayerEventsResources {
    @NotNull
    public static final String playerEventName = "Плеер ТВ";
    @NotNull
    public static final String pipEventName = "PIP";
    @NotNull
    public static final String epgEventName = "EPG";
    /**
     * epgEventNameLime differs from epgEventName in both script and case, and it matches
     * BaseApplicationEventsResources.tvProgramName. Whichever of the two fields a caller reads
     * decides which text goes out.
     */
    @NotNull
    public static final String epgEventNameLime = "Телепрограмма";
    @NotNull
    public static final String heightEventName = "по высоте";
    @NotNull
    public static final String soundEventName = "звук";
    /**
     * reportProblemName differs from BaseProblemEventsResources.problemEventName only by its
     * lowercase first letter, so the two are not equal.
     */
    @NotNull
    public static final String reportProblemName = "сообщить о проблеме";
    @NotNull
    public static final String reportProblemSendEventName = "отправить";
    @NotNull
    public static final String cropEventName = "кроп";
    @NotNull
    public static final String stretchEventName = "растянуть";
    @NotNull
    public static final String blockEventName = "блокировка";
    @NotNull
    public static final String tapScaleEventName = "тап масштаб";
    @NotNull
    public static final String chromeCastEventName = "chromecast";
    /**
     * Same text as BaseApplicationEventsResources.enableNotificationName. Equal constants are
     * interned, so the two fields hold one String object.
     */
    @NotNull
    public static final String notificationEventName = "включить уведомление";
    @NotNull
    public static final BasePlayerEventsResources INSTANCE = new BasePlayerEventsResources();

    private BasePlayerEventsResources() {}
}
