/*
 * Two purchase places, Channel and SubscriptionsList, each mapped through getValue to a fixed
 * label.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BuyPurchaseStbPlace {
    Channel("канал"),
    SubscriptionsList("список подписок");

    /**
     * Built from values() at class load, so getEntries hands out one list ordered Channel then
     * SubscriptionsList.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    BuyPurchaseStbPlace(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<BuyPurchaseStbPlace> getEntries() {
        return $ENTRIES;
    }
}
