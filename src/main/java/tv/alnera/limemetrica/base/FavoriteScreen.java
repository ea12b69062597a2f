/*
 * Three favorite screens, Player, ChannelList and Favorite, each with a fixed label. ChannelList
 * uses the same text as EpgSource.ChannelList.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FavoriteScreen {
    Player("плеер"),
    ChannelList("список каналов"),
    Favorite("избранное");

    /**
     * Built once from values(), so getEntries returns the same list ordered Player, ChannelList,
     * Favorite.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    FavoriteScreen(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<FavoriteScreen> getEntries() {
        return $ENTRIES;
    }
}
