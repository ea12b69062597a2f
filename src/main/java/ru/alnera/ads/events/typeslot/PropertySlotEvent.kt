package ru.alnera.ads.events.typeslot

/**
 * What kind of playback a slot opens in; the mid-roll manager opens mid-rolls only in DEFAULT_SLOT.
 */
enum class PropertySlotEvent {
    IDLE_SLOT,
    DEFAULT_SLOT,
    VOD_SLOT,
    ARCHIVE_SLOT,
    KIDS_SLOT,
    KIDS_ARCHIVE,
    NSK_SLOT,
    DAT_SLOT,
    DEMO_SLOT,
    DEMO_ARCHIVE
}
