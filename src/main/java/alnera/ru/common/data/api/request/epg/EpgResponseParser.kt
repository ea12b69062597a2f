package alnera.ru.common.data.api.request.epg

import com.squareup.moshi.Json

/**
 * The answer of GET epg: the programme days, and whether they are placeholders ("stub_epg") for a
 * channel without a programme guide.
 */
data class EpgResponseParser(
    @Json(name = "epg")
    val epg: List<EpgParser> = emptyList(),
    @Json(name = "stub_epg")
    val stubEpg: Boolean? = null,
)
