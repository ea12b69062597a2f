/*
 * Holds fixed Russian labels for settings events: a section title, the names of individual
 * settings and a few result values. Every field is a static compile-time constant, so readers
 * never need INSTANCE, and the private constructor keeps INSTANCE the sole object. Because the
 * values are copied into the classes that read them, those classes must be recompiled after an
 * edit.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BaseSettingsEventsResources {
    @NotNull public static final BaseSettingsEventsResources INSTANCE = new BaseSettingsEventsResources();
    private BaseSettingsEventsResources() { }

    @NotNull public static final String settingsEventName = "Настройки";
    @NotNull public static final String fontSizeEventName = "шрифт";
    /**
     * The three font-size values mean medium, small and large; the order in which they are
     * declared has no effect.
     */
    @NotNull public static final String middleEventName = "средний";
    @NotNull public static final String smallEventName = "маленький";
    @NotNull public static final String largeEventName = "большой";
    @NotNull public static final String channelListEventName = "список каналов";
    @NotNull public static final String openLastChannelEventName = "последний канал";
    @NotNull public static final String openLastChannelSoundEventName = "выключение звука последнего телеканала";
    /**
     * successEventName holds the same text as success in BaseQuestEventsResources.
     * failureEventName reads "error", while the quest holder uses "unsuccessful", so the two
     * failure labels differ.
     */
    @NotNull public static final String successEventName = "успешно";
    @NotNull public static final String failureEventName = "ошибка";
    @NotNull public static final String advancedVideoOptionsEventName = "дополнительные параметры видео";
    @NotNull public static final String newDesign = "новый интерфейс";
    @NotNull public static final String videoRatioEventName = "пропорции видео";
    @NotNull public static final String saveTrafficEventName = "экономия трафика";
    @NotNull public static final String timerSleepEventName = "таймер сна";
    @NotNull public static final String otherSourceEventName = "альтернативный источник";
    @NotNull public static final String updatePlaylistEventName = "обновить плейлист";
    @NotNull public static final String saveQualityEventName = "запоминать качество";
    @NotNull public static final String showPaidChannelsName = "отображение платных каналов";
    @NotNull public static final String highStabilityEventName = "повышенная стабильность";
    /**
     * socDem is an abbreviation kept as written, including the dot.
     */
    @NotNull public static final String socDem = "соц.дем";
}
