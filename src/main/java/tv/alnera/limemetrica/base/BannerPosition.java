/*
 * Names five banner positions, from Start through the channel and program lists to Favorite and
 * ChromeCast, each with a fixed label.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BannerPosition {
    Start("старт"),
    ChannelList("список каналов"),
    EpgList("список передач"),
    Favorite("избранное"),
    ChromeCast("chromecast");

    /**
     * Shared entries list built during class initialization; getEntries never rebuilds it, so
     * repeated calls cost nothing and return the same list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    BannerPosition(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<BannerPosition> getEntries() {
        return $ENTRIES;
    }
}
