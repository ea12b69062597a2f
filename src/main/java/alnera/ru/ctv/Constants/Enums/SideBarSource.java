/*
 * Defines six constants, each with a label returned by toString, and an immutable list of all of
 * them from getEntries.
 */
package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SideBarSource {
    ADS("реклама"),
    ICON("иконка"),
    DIALOG_ADS("диалог причины показа"),
    /**
     * Unlike the other labels here, PUSH uses the Latin word push, which matches its lowercased
     * name.
     */
    PUSH("push"),
    PLAYER("плеер"),
    SECOND_LAUNCH("второй запуск");

    private static final EnumEntries<SideBarSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    SideBarSource(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        return value;
    }

    @NotNull
    public static EnumEntries<SideBarSource> getEntries() {
        return $ENTRIES;
    }
}
