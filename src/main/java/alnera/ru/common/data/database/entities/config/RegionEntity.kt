package alnera.ru.common.data.database.entities.config

/**
 * The user's region, the one row of the `region` table.
 */
data class RegionEntity(
    val code: Int,
    val name: String,
    val regionIso3166_2: String,
)
