/*
 * Three connection error sources, Client, Backend and Frontend, each labelled with a hyphenated
 * error- prefix that getValue returns unchanged.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ConnectError {
    Client("error-client"),
    Backend("error-backend"),
    Frontend("error-frontend");

    /**
     * Built once from values(), so getEntries returns one list ordered Client, Backend, Frontend.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    ConnectError(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<ConnectError> getEntries() {
        return $ENTRIES;
    }
}
