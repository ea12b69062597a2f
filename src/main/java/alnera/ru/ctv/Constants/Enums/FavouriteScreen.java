/*
 * Defines three constants, PLAYER, CHANNEL_LIST and FAVOURITE, each labelled in Russian; toString
 * yields the label, so string concatenation shows it instead of the constant name.
 */
package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FavouriteScreen {
    PLAYER("плеер"),
    CHANNEL_LIST("список каналов"),
    FAVOURITE("избранное");

    private static final EnumEntries<FavouriteScreen> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    FavouriteScreen(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        // name() still returns the constant name, for example CHANNEL_LIST, so valueOf needs that
        // and fails on the label.
        return value;
    }

    @NotNull
    public static EnumEntries<FavouriteScreen> getEntries() {
        return $ENTRIES;
    }
}
