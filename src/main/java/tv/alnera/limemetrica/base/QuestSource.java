/*
 * Lists five sources, each carrying a label read through getValue, with getEntries returning all
 * of them in declaration order.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum QuestSource {
    Settings("настройки"),
    Banner("баннер"),
    Push("push"),
    Ads("рекламный блок"),
    Subscription("subscription");

    private static final EnumEntries<QuestSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    /**
     * Labels are mixed: most are Russian while Push and Subscription carry lowercase Latin words,
     * so getValue, not name(), yields these exact strings.
     */
    QuestSource(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<QuestSource> getEntries() {
        return $ENTRIES;
    }
}
