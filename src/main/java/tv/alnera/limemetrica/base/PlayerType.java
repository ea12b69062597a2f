package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Three player kinds with fixed labels. getEntries returns them in declaration order,
 * ValvoroPlayer first.
 */
public enum PlayerType {
    ValvoroPlayer("витрина"),
    WebView("вебвью"),
    ExoPlayer("стандартный");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    PlayerType(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<PlayerType> getEntries() {
        return $ENTRIES;
    }
}
