/*
 * Maps three ad-availability outcomes, one of them a config-error case, to fixed text labels that
 * getValue returns unchanged.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AdsAvailable {
    Exist("есть"),
    NotExist("нет"),
    Error("ошибка конфига");

    /**
     * Built once from values() when the class loads, so getEntries returns one shared read-only
     * list in declaration order instead of a new array per call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    AdsAvailable(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<AdsAvailable> getEntries() {
        return $ENTRIES;
    }
}
