/*
 * Turns a two-argument title click into the four-argument callback, adding the genre title and id
 * from the held Data state.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

internal class GenreTitleClickHandler(
    private val onTitleClicked: (Int, String, String, Int) -> Unit,
    private val state: EpisodesDialogUiState.GenreVideos.Data
) : (Int, String) -> Unit {
    override fun invoke(titleId: Int, title: String) {
        onTitleClicked(titleId, title, state.genreTitle, state.genreId)
    }
}
