/*
 * Three outcomes, Success, Close and Failed, each tied to a Russian label via getValue; getEntries
 * returns the shared entry list.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum QuestState {
    Success("успешно"),
    Close("закрытие"),
    Failed("неуспешно");

    /**
     * Filled at class initialisation from values(), so its order is Success, Close, Failed,
     * matching ordinals 0, 1 and 2.
     */
    private static final EnumEntries<QuestState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    QuestState(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<QuestState> getEntries() {
        return $ENTRIES;
    }
}
