/*
 * Names the two places a segment can come from, CDN or TELEPORT, with getEntries returning them as
 * a cached list.
 */
package com.dorsaren.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SegmentSource {
    CDN, TELEPORT;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SegmentSource> getEntries() {
        return ENTRIES;
    }
}
