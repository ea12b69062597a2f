/*
 * Enumerates eleven bad-slot causes, among them Subscription, Timeout, Pip, DisallowMid35 and
 * WebViewNotInstalled, each paired with a fixed label returned by getValue.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BadSlotCause {
    Subscription("подписка"),
    Timeout("таймаут"),
    Unavailable("запрещен показ"),
    Tv("режим тв"),
    Already("реклама"),
    Demo("демо"),
    Pip("pip"),
    DisallowMid35("запрещен мид35"),
    OnlySound("только звук"),
    WebViewNotInstalled("нет webview"),
    NoPlace("нет места");

    /**
     * Created once from values() so that getEntries can return a stable list whose order matches
     * the declarations, with Subscription first and NoPlace last.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    BadSlotCause(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<BadSlotCause> getEntries() {
        return $ENTRIES;
    }
}
