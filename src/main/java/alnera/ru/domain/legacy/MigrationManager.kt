package alnera.ru.domain.legacy

import android.content.Context

import alnera.ru.data.local.AppDatabase
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.models.FavouriteData
import alnera.ru.mathlibrary.FileManager

/**
 * Brings the data of the older release into the app's database: once, its favourite channels
 * become the favourites table, in their order.
 */
class MigrationManager(
    private val context: Context,
    private val database: AppDatabase,
    private val presetsRepository: PresetsRepository,
) {
    fun migrate() {
        if (presetsRepository.isFavouritesMigrated()) return
        val favourites = FileManager.loadFavChannels(context).orEmpty()
            .mapNotNull { it.id.toIntOrNull() }
            .mapIndexed { index, id -> FavouriteData(id, true, index + 1) }
        if (favourites.isNotEmpty()) database.favouritesDao().updateFavourites(favourites).blockingAwait()
        presetsRepository.setFavouritesMigrated()
    }
}
