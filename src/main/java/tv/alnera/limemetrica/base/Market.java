/*
 * Three markets with fixed labels. Market.Huawei has a different label from Billing.Huawei, so
 * constants with the same name in different enums do not share text.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Market {
    GooglePlay("google play"),
    YooMoney("yoomoney"),
    Huawei("app gallery");

    /**
     * Shared list built during class initialization, ordered GooglePlay, YooMoney, Huawei.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    Market(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<Market> getEntries() {
        return $ENTRIES;
    }
}
