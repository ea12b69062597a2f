package alnera.ru.domain.models.playlist

import java.io.Serializable
import com.squareup.moshi.JsonClass

/**
 * A playlist channel as the server sends it and as the `channels` table stores it. The parameter
 * order and the defaults are those that ChannelsDao_Impl and ChannelDataJsonAdapter call; fav and
 * favSort come from the favourites table, category from the list the channel was shown in.
 */
@JsonClass(generateAdapter = true)
data class ChannelData(
    val id: String,
    val ruName: String,
    val address: String = "",
    val sortIndex: Int,
    val access: Boolean,
    val number: String?,
    val image: String? = null,
    val isForeign: Boolean = false,
    val regionCode: Int = 0,
    val sort: Int,
    val drmStatus: Int = 0,
    val isFederal: Boolean = false,
    val useForeignPlayer: Boolean = false,
    val owner: String = "",
    val categories: List<Int> = emptyList(),
    val valvoroEventsUrl: String = "",
    val hasEpg: Boolean = false,
    val streamTimeZone: Int = 0,
    val withUrlSound: Boolean = false,
    val foreignPlayerKey: Boolean = false,
    val foreignPlayer: ForeignPlayerData?,
    val isValvoro: Boolean = false,
    val stream: StreamData,
    val favSort: Int = 0,
    val fav: Boolean = false,
    val useExternalPlayer: Boolean = false,
    val externalPlayerCode: String = "",
    val drm: Boolean = false,
    val keyServer: String = "",
    val dayArchive: Int = 0,
    val withArchive: Boolean = false,
    val urlArchive: String? = "",
) : Serializable {
    var category: PlaylistCategory = PlaylistCategory.ALL
}
