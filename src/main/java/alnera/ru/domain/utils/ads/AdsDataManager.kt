package alnera.ru.domain.utils.ads

import alnera.ru.domain.models.config.AdsData

/**
 * The ads of the stored client settings that the player draws on: pre-rolls for all channels,
 * pre-rolls aimed at some channels, and mid-rolls.
 */
class AdsDataManager {
    @Volatile
    var defaultPrerolls: List<AdsData> = emptyList()

    @Volatile
    var targetPrerolls: List<AdsData> = emptyList()

    @Volatile
    var midrolls: List<AdsData> = emptyList()
}
