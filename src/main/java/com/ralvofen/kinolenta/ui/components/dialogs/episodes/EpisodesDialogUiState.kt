/*
 * Models what the episodes dialog shows: either the Episodes state, or one genre's videos while
 * loading, after an error, or with data. Every genre state carries its title, and the error and
 * data states also carry the genre id.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import com.ralvofen.kinolenta.domain.models.titles.TitleData

sealed interface EpisodesDialogUiState {
    data object Episodes : EpisodesDialogUiState

    sealed class GenreVideos(open val genreTitle: String) : EpisodesDialogUiState {

        data class Loading(override val genreTitle: String) : GenreVideos(genreTitle)
        data class Error(override val genreTitle: String, val genreId: Int) : GenreVideos(genreTitle)
        data class Data(
            override val genreTitle: String,
            val genreId: Int,
            val episodes: List<TitleData>,
            val isLoading: Boolean,
            val canLoadMore: Boolean
        ) : GenreVideos(genreTitle)
    }
}
