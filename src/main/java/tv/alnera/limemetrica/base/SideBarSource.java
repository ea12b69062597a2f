/*
 * Six sources, ADS through SECOND_LAUNCH, each mapped to a label via getValue; getEntries exposes
 * them all in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SideBarSource {
    ADS("реклама"),
    MENU("меню"),
    DIALOG_ADS("диалог причины показа"),
    /**
     * Unlike the other labels here this one is the Latin word "push", the same string as
     * QuestSource.Push.
     */
    PUSH("push"),
    PLAYER("плеер"),
    SECOND_LAUNCH("второй запуск");

    private static final EnumEntries<SideBarSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    SideBarSource(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<SideBarSource> getEntries() {
        return $ENTRIES;
    }
}
