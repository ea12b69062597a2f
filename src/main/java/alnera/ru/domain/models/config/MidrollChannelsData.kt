package alnera.ru.domain.models.config

import alnera.ru.domain.ProfileType
import com.squareup.moshi.JsonClass

/**
 * A channel that shows midrolls in the given profile, one row of `midroll_channels`.
 */
@JsonClass(generateAdapter = true)
data class MidrollChannelsData(
    val id: String,
    val profileType: ProfileType = ProfileType.DEFAULT,
)
