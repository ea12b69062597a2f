/*
 * Maps each kind of reported problem to a fixed Russian label that callers read through getValue,
 * and exposes all twelve constants as a list through getEntries.
 */
package tv.alnera.limemetrica.base;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Problem {
    IncorrectEpg("epg не совпадает с трансляцией"),
    IncorrectEpgTime("время в епг не совпадает с моим временем"),
    VideoError("зависает трансляция канала"),
    LowQuality("плохое качество изображения или звука"),
    AdsVolume("громкая реклама"),
    BadAds("неподобающая реклама"),
    EmptyEpg("нет epg"),
    AdsOverlay("реклама мешает просмотру"),
    SoundError("звука нет или отстает"),
    BlackScreen("черный экран"),
    CycleInArchive("зацикливание в архиве"),
    Other("другое");

    /**
     * Built once when the class loads, from values(), so it holds the constants in declaration
     * order from IncorrectEpg to Other; inserting or moving a constant changes that order and the
     * ordinals.
     */
    private static final EnumEntries<Problem> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return this.value;
    }

    Problem(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<Problem> getEntries() {
        return $ENTRIES;
    }
}
