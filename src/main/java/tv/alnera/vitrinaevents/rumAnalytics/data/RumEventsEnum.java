/*
 * Pairs each of four event-kind constants with a fixed snake_case string, read through getValue,
 * and keeps one shared list of all of them.
 */
package tv.alnera.vitrinaevents.rumAnalytics.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RumEventsEnum {
    ERROR("error"),
    FIRST_PLAY_OR_AD("first_play_or_ad"),
    HEARTBEAT("heartbeat"),
    CONTENT_END("content_end");

    /**
     * Created once when the class loads, so every getEntries call shares it instead of getting a
     * fresh array as values() does.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    RumEventsEnum(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    @NotNull
    public static EnumEntries<RumEventsEnum> getEntries() {
        return $ENTRIES;
    }
}
