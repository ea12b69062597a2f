package alnera.ru.domain.models.playlist

import java.io.Serializable
import com.squareup.moshi.Json

/**
 * The channel's own player ("foreign_player" of a playlist channel): which SDK plays it, and from
 * where.
 */
data class ForeignPlayerData(
    @Json(name = "sdk")
    val sdk: String = "",
    @Json(name = "url")
    val url: String = "",
) : Serializable
