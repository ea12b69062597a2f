package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.entities.Quality

/**
 * The quality the user chose last, for the main video and for picking ad files. Until a choice is
 * made it is automatic, with no bitrate limit.
 */
object QualitySettingRepo {

    var savedQuality: Quality = Quality("auto", 0, 0, Long.MAX_VALUE, true)
        private set

    fun saveDefaultQualityPreset(quality: Quality) {
        savedQuality = quality
    }
}
