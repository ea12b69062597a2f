/*
 * Three places from which the purchase dialog opens, Menu, AdsBlock and DialogShowAds, each with a
 * fixed label that getValue returns unchanged.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum OpenDialogPurchasePlace {
    Menu("иконка подписки"),
    AdsBlock("рекламный блок"),
    DialogShowAds("диалог причин показа рекламы");

    /**
     * Created at class load, and getEntries returns this same list with Menu first on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    OpenDialogPurchasePlace(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<OpenDialogPurchasePlace> getEntries() {
        return $ENTRIES;
    }
}
