/*
 * Holds the feed of titles for the feed screen and fetches more on request. The feed is the
 * repository's observed flow kept as a `StateFlow`, so each `loadNext` only asks the repository to
 * fetch, and the new titles reach the screen through that flow.
 */
package com.ralvofen.kinolenta.ui.screens.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvofen.kinolenta.domain.models.titles.NextTitleData
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The endless feed of titles: the next ones are loaded as the user reaches the last. */
@HiltViewModel
class FeedViewModel @Inject constructor(
    private val titlesRepository: TitlesRepository,
) : ViewModel() {
    /**
     * `Eagerly` starts collecting when the view model is created. It starts from an empty list,
     * which the screen shows as loading.
     */
    val feed: StateFlow<List<NextTitleData>> = titlesRepository.observeFeed()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // Fetches only when the repository has nothing cached. A feed already in the cache is
        // shown without a new request.
        if (titlesRepository.getCacheSize() == 0) loadNext()
    }

    fun loadNext() {
        // Each call launches its own coroutine in `viewModelScope`, and the coroutine is cancelled
        // when the view model is cleared.
        viewModelScope.launch { titlesRepository.loadNext() }
    }
}
