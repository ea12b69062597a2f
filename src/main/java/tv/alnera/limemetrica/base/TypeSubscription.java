/*
 * Three constants, Promo, Discount and FullPrice, each with a Russian label read through getValue;
 * getEntries gives them in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TypeSubscription {
    Promo("промо"),
    Discount("скидка"),
    FullPrice("полная цена");

    /**
     * Built once from values() at class load and held in a static final field, so repeated
     * getEntries calls return the same list object.
     */
    private static final EnumEntries<TypeSubscription> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    TypeSubscription(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<TypeSubscription> getEntries() {
        return $ENTRIES;
    }
}
