/*
 * Nineteen places from which a channel is opened, each mapped to a fixed label. ChannelsDemo,
 * SearchDemo and ShelfDemo each have a label separate from Channels, Search and Shelf, so a demo
 * open and a regular open from the same place produce different text. Banner is the only constant
 * with an English label.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum OpenChannelPlace {
    Channels("список каналов"),
    ChannelsDemo("список каналов: демо"),
    LastChannel("последний канал"),
    Epg("список передач"),
    ViewArrow("просмотр стрелки"),
    ViewIcons("просмотр иконки"),
    ViewNumber("просмотр номер"),
    OnBoarding("первый запуск регион"),
    FirstStart("первый запуск"),
    Search("поиск"),
    SearchDemo("поиск: демо"),
    Push("пуш"),
    Favourite("избранное"),
    TvProgram("телепрограмма"),
    Category("категории"),
    Shelf("полка"),
    ShelfDemo("полка: демо"),
    Subscription("подписка"),
    Banner("banner");

    /**
     * Built once from values(), so getEntries returns all nineteen constants in declaration order,
     * Channels first and Banner last, without allocating a new array.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    OpenChannelPlace(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    @NotNull
    public static EnumEntries<OpenChannelPlace> getEntries() {
        return $ENTRIES;
    }
}
