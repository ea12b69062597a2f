/*
 * Lists segment quality levels: UNKNOWN, fixed resolutions from 144p to 4K, and HIGH and LOW
 * variants for 144p through 1080p.
 */
package com.dorsaren.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SegmentQuality {
    UNKNOWN,
    Q144P,
    Q240P,
    Q360P,
    Q480P,
    Q720P,
    Q1080P,
    Q4K,
    Q144P_HIGH,
    Q144P_LOW,
    Q240P_HIGH,
    Q240P_LOW,
    Q360P_HIGH,
    Q360P_LOW,
    Q480P_HIGH,
    Q480P_LOW,
    Q720P_HIGH,
    Q720P_LOW,
    Q1080P_HIGH,
    Q1080P_LOW;

    /**
     * Built once from values(), so getEntries returns the same list each time.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SegmentQuality> getEntries() {
        return ENTRIES;
    }
}
