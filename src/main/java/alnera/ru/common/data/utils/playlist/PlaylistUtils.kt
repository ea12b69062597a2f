package alnera.ru.common.data.utils.playlist

import alnera.ru.common.domain.models.playlist.CategoryData
import alnera.ru.common.domain.models.playlist.ChannelCategoryData
import alnera.ru.common.domain.models.playlist.ChannelData

object PlaylistUtils {
    /**
     * The playlist as the channel list shows it: each category in sort order, followed by its
     * channels; the channels whose ids are in favouriteIds are marked favourite.
     */
    fun toChannelAndCategoryData(
        channels: List<ChannelData>,
        categories: List<CategoryData>,
        favouriteIds: List<Long>,
    ): List<ChannelCategoryData> = categories.sortedBy { it.sort }.flatMap { category ->
        listOf(ChannelCategoryData.Category(category)) +
            channels.filter { it.categoryId == category.id }
                .map { ChannelCategoryData.Channel(if (it.channelId in favouriteIds) it.copy(isFavorite = true) else it) }
    }
}
