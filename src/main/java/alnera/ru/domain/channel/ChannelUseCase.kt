package alnera.ru.domain.channel

import io.reactivex.Flowable

import alnera.ru.data.local.AppDatabase
import alnera.ru.domain.ProfileType
import alnera.ru.domain.models.playlist.ChannelData

/**
 * The stored channels as a profile sees them: all of them, or for the kids profile those of the
 * kids categories.
 */
class ChannelUseCase(
    private val database: AppDatabase,
) {
    fun getChannels(profileType: ProfileType): Flowable<List<ChannelData>> {
        val channels = database.channelsDao().getChannels()
        if (profileType != ProfileType.KIDS) return channels
        return Flowable.combineLatest(database.categoriesDao().getCategoriesFlowable(), channels) { categories, list ->
            val kids = categories.filter { it.type == KIDS_CATEGORY_TYPE }.map { it.id }
            list.filter { channel -> channel.categories.any { it in kids } }
        }
    }

    companion object {
        /** The type of the categories whose channels the kids profile shows. */
        const val KIDS_CATEGORY_TYPE = "kids"
    }
}
