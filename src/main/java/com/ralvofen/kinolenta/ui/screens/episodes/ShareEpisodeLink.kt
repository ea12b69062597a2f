/*
 * Gets a share link for the title from the view model, passes it with the serial title to
 * shareLink, and clears the isSharing flag after a pause.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralvofen.kinolenta.domain.models.ForeignServiceData
import com.ralvofen.kinolenta.ui.utils.shareLink
import kotlinx.coroutines.delay

internal suspend fun shareEpisodeLink(
    viewModel: EpisodesViewModel,
    titleId: Int,
    foreignServiceData: ForeignServiceData,
    context: Context,
    uiState: EpisodesUiState,
    isSharing: MutableState<Boolean>,
) {
    val shareLink = viewModel.getShareLink(
        titleId = titleId,
        foreignServiceData = foreignServiceData,
    )
    context.shareLink(url = shareLink, title = (uiState as EpisodesUiState.Data).serialTitle)
    // isSharing stays true for 1.5 s after shareLink returns; if the coroutine is cancelled during
    // this delay, the flag is never cleared.
    delay(1500L)
    isSharing.value = false
}
