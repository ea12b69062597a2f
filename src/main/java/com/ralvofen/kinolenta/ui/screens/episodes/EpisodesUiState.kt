package com.ralvofen.kinolenta.ui.screens.episodes

import com.ralvofen.kinolenta.domain.models.titles.EpisodeData
import com.ralvofen.kinolenta.domain.models.titles.TitleData

sealed interface EpisodesUiState {
    data object Loading : EpisodesUiState

    data object Error : EpisodesUiState

    /**
     * The title's episodes, one pager page each (with a trailer, it is page 0), the page in sight
     * and whether its episode may be watched. hasSubscription: the user's own or the host's.
     */
    data class Data(
        val videos: List<EpisodeData>,
        val titleData: TitleData,
        val countEpisodes: Int,
        val episodeAvailable: Boolean,
        val serialTitle: String,
        val currentIndex: Int,
        val hasSubscription: Boolean,
    ) : EpisodesUiState
}

/** What the episodes screen is told to show once. */
sealed interface EpisodesUiEvent {
    /** The coins on the account do not pay for the episode. */
    data class InsufficientBalance(val episodeId: Int) : EpisodesUiEvent

    data class OpenYookassa(val paymentLink: String) : EpisodesUiEvent

    data class ShowYookassaDialog(val paymentLink: String) : EpisodesUiEvent

    /** The advertising marking of the content. */
    data class Marking(val text: String) : EpisodesUiEvent

    data object PurchaseFailed : EpisodesUiEvent

    /** The title is sold only with a subscription. */
    data object OpenPurchaseSubscriptionDialog : EpisodesUiEvent

    data object AdsUnlockError : EpisodesUiEvent
}
