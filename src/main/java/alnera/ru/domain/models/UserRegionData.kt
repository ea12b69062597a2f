package alnera.ru.domain.models

import alnera.ru.domain.models.config.RegionsData

/**
 * The region the user chose (0: none), the server's region, and the regions to choose from.
 */
data class UserRegionData(
    val region: Int,
    val regionName: String,
    val regions: List<RegionsData>,
)
