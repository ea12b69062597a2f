/*
 * Seven sources, from Player to ProfileScreen, each with a Russian label read by getValue;
 * getEntries lists them in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Source {
    /**
     * Its label is the same string as ShareAppScreen.Player and SideBarSource.PLAYER, so a label
     * alone does not identify which enum it came from.
     */
    Player("плеер"),
    ChannelList("список каналов"),
    SideBar("сайдбар"),
    Menu("меню"),
    ErrorVodPlayer("плеер: vod"),
    ErrorSplashScreen("сплэш скрин"),
    ProfileScreen("профиль");

    private static final EnumEntries<Source> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    Source(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<Source> getEntries() {
        return $ENTRIES;
    }
}
