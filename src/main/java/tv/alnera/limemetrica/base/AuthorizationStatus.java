/*
 * Declares a single authorization kind, Email, whose label is kept in the status field and read
 * through getStatus rather than getValue as in the neighbouring enums.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AuthorizationStatus {
    Email("email");

    /**
     * One-element list built once at class load, and getEntries returns it without copying.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String status;

    AuthorizationStatus(@NotNull String status) {
        this.status = status;
    }

    @NotNull
    public final String getStatus() {
        return status;
    }

    @NotNull
    public static EnumEntries<AuthorizationStatus> getEntries() {
        return $ENTRIES;
    }
}
