package com.dorsaren.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SegmentType {
    /**
     * Segment contains any video samples (visual part).
     */
    VIDEO(0x1),

    /**
     * Segment contains any audio samples.
     */
    AUDIO(0x2),

    /**
     * Segment contains any caption samples.
     */
    CAPTION(0x4),

    /**
     * Segment contains different types of data samples (e.g audio and video together).
     */
    MIXED(0x8),

    /**
     * Segment contains data of unknown type.
     */
    UNKNOWN(0x80),

    /**
     * Segment contains unknown types of data samples.
     */
    OTHER(0x100);

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Codes are distinct powers of two, so they combine into one bitmask without overlap; for
     * example VIDEO | AUDIO = 0x3.
     */
    private final int code;

    SegmentType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    @NotNull
    public static EnumEntries<SegmentType> getEntries() {
        return ENTRIES;
    }
}
