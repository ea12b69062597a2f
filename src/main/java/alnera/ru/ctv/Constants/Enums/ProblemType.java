/*
 * Defines eleven problem categories, each mapped to a Russian description that toString returns,
 * with OTHER declared last as the catch-all. getEntries exposes them all as one immutable list in
 * declaration order, built once when the class loads.
 */
package alnera.ru.ctv.Constants.Enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ProblemType {
    INCORRECT_EPG("epg не совпадает с трансляцией"),
    INCORRECT_EPG_TIME("время в епг не совпадает с моим временем"),
    VIDEO_ERROR("зависает трансляция канала"),
    LOW_QUALITY("плохое качество изображения или звука"),
    ADS_VOLUME("громкая реклама"),
    BAD_ADS("неподобающая реклама"),
    EMPTY_EPG("нет epg"),
    ADS_OVERLAY("реклама мешает просмотру"),
    SOUND_ERROR("звука нет или отстает"),
    BLACK_SCREEN("черный экран"),
    OTHER("другое");

    private static final EnumEntries<ProblemType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    ProblemType(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        // The description is returned instead of the name, so this output cannot be passed back to
        // valueOf; use name() for round trips.
        return value;
    }

    @NotNull
    public static EnumEntries<ProblemType> getEntries() {
        return $ENTRIES;
    }
}
