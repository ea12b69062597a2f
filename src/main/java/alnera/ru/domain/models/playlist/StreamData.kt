package alnera.ru.domain.models.playlist

import java.io.Serializable
import com.squareup.moshi.Json

/**
 * The channel's stream addresses ("stream" of a playlist channel); common is the one every player
 * can open.
 */
data class StreamData(
    @Json(name = "common")
    val common: String = "",
) : Serializable
