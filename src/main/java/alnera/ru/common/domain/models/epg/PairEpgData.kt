package alnera.ru.common.domain.models.epg

/**
 * The programme on air and the one after it; either may be missing.
 */
data class PairEpgData(
    val currentProgram: EpgData?,
    val nextProgram: EpgData?,
)
