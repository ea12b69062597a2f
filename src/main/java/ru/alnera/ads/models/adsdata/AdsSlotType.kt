package ru.alnera.ads.models.adsdata

/**
 * The slot a full-screen block is shown in.
 */
enum class AdsSlotType {
    PRE_ROLL,
    MID_ROLL,
    POST_ROLL,
    PAUSE_ROLL,
    EXIT_ROLL
}
