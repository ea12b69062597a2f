/*
 * Enum of two profile kinds, DEFAULT and KIDS, each carrying a type string equal to its constant
 * name, plus an entries list built once from values().
 */
package alnera.ru.domain;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ProfileType {
    DEFAULT("DEFAULT"),
    KIDS("KIDS");

    private static final EnumEntries<ProfileType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String type;

    ProfileType(String type) {
        this.type = type;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    @NotNull
    public static EnumEntries<ProfileType> getEntries() {
        return $ENTRIES;
    }
}
