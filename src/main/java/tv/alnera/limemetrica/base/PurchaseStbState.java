/*
 * Pairs each of five purchase states with a Russian label returned by getValue; getEntries hands
 * out the shared list of all of them.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PurchaseStbState {
    Back("назад"),
    SubscribedAlready("подписка уже оформлена"),
    AnotherSubscriptionName("канал доступен в другой подписке"),
    QrErrorName("ошибка загрузки QR-кода"),
    PaymentFailed("оплата не прошла");

    private static final EnumEntries<PurchaseStbState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * Every constant passes a literal, so value is never null, and the label is independent of the
     * constant name, so renaming a constant leaves getValue unchanged.
     */
    PurchaseStbState(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<PurchaseStbState> getEntries() {
        return $ENTRIES;
    }
}
