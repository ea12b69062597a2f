/*
 * Holds fixed Russian label strings for a questionnaire: a title, two keys (source and status),
 * five source values and three result values. Each is a static compile-time constant, so the value
 * is copied into every class that reads it, and those classes must be recompiled after an edit.
 */
package tv.alnera.limemetrica;

import org.jetbrains.annotations.NotNull;

public final class BaseQuestEventsResources {
    /**
     * The private constructor leaves INSTANCE as the sole object, though callers reach the static
     * labels without it.
     */
    @NotNull public static final BaseQuestEventsResources INSTANCE = new BaseQuestEventsResources();
    private BaseQuestEventsResources() { }

    @NotNull public static final String questionnaire = "Опрос";
    @NotNull public static final String questSource = "источник";
    @NotNull public static final String questStatus = "статус";
    @NotNull public static final String sourcePush = "push";
    @NotNull public static final String sourceBanner = "баннер";
    @NotNull public static final String sourceSettings = "настройки";
    /**
     * sourcePush and sourceSubscription are written in Latin script, unlike the other source
     * values.
     */
    @NotNull public static final String sourceSubscription = "subscription";
    @NotNull public static final String sourceAds = "рекламный блок";
    @NotNull public static final String failed = "неуспешно";
    @NotNull public static final String success = "успешно";
    @NotNull public static final String close = "закрытие";
}
