/*
 * Defines four constants naming where a problem report comes from, each with a Russian label that
 * toString returns, plus an immutable EnumEntries list of them.
 */
package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ProblemSource {
    PLAYER("плеер"),
    CHANNEL_LIST("список каналов"),
    PLAYLIST_ERROR("ошибка"),
    SIDE_BAR("сайдбар");

    /**
     * The list follows declaration order, so reordering the constants changes both this list and
     * the ordinals.
     */
    private static final EnumEntries<ProblemSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    ProblemSource(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        return value;
    }

    @NotNull
    public static EnumEntries<ProblemSource> getEntries() {
        return $ENTRIES;
    }
}
