/*
 * The programme on air and the one after it; either may be null.
 */
package alnera.ru.common.models.epg

data class PairEpgData(
    val currentEpg: EpgData?,
    val nextEpg: EpgData?
)
