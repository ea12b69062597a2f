/*
 * Names three ad block formats, each tied to a fixed label read through getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AdvertBlockType {
    Interstitial("межстранич"),
    Video("видео"),
    Banner("баннер");

    /**
     * Filled once from values() during class initialization, and getEntries reuses it, so its
     * order always matches the constant declarations.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AdvertBlockType(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<AdvertBlockType> getEntries() {
        return $ENTRIES;
    }
}
