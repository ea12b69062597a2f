/*
 * Three EPG sources, Player, ChannelList and FullScreen, each paired with a fixed label that
 * getValue returns.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum EpgSource {
    Player("плеер"),
    ChannelList("список каналов"),
    FullScreen("фулскрин");

    /**
     * Built once when the class loads, so getEntries returns one shared list in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    EpgSource(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<EpgSource> getEntries() {
        return $ENTRIES;
    }
}
