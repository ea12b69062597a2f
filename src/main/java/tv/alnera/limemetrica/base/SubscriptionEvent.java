/*
 * Three stages, View, Success and Failure, each tied to a Russian label via getValue, with
 * getEntries returning them in that order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SubscriptionEvent {
    View("просмотр подписки"),
    /**
     * Shares its name() with QuestState.Success but carries a different label, so getValue differs
     * between the two.
     */
    Success("успех"),
    Failure("провал");

    private static final EnumEntries<SubscriptionEvent> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    SubscriptionEvent(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<SubscriptionEvent> getEntries() {
        return $ENTRIES;
    }
}
