/*
 * Lists thirteen ad show types, each with a fixed text label. Unknown carries an empty label, so
 * getValue gives a zero-length string for it.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AdvertShowType {
    PreRoll("пре"),
    Mid("мид"),
    Mid35("мид35"),
    PostRoll("пост"),
    Start("старт"),
    Pause("пауза"),
    ExitFullScreen("выходФС"),
    Exit("выход"),
    ChromeCast("chromecast"),
    Channels("список каналов"),
    Epg("список передач"),
    Tvis("ТВИС"),
    Unknown("");

    /**
     * Holds the constants in declaration order, PreRoll first and Unknown last, and getEntries
     * returns this same instance on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AdvertShowType(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<AdvertShowType> getEntries() {
        return $ENTRIES;
    }
}
