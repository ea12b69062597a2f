package alnera.ru.domain.models.playlist

import com.squareup.moshi.Json

/**
 * A channel category, one row of the `categories` table.
 */
data class CategoriesData(
    @Json(name = "id")
    val id: Int,
    @Json(name = "identifier")
    val identifier: String,
    @Json(name = "name_ru")
    val ruName: String,
    @Json(name = "name_en")
    val enName: String,
    @Json(name = "sort")
    val sort: Int,
    @Json(name = "type")
    val type: String,
)
