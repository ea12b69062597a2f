/*
 * All three fields are non-null, so a missing or null value makes Moshi fail the parse.
 */
package alnera.ru.common.data.api.request.billing

import com.squareup.moshi.Json

data class AdvantagesParser(
    @Json(name = "name")
    val name: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "image_file")
    val imageFile: String,
)
