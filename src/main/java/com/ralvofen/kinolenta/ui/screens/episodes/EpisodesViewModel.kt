/*
 * Holds the episodes screen's state. load fetches the title, every page of episodes and the user's
 * subscription status, then publishes Data at the index of the requested episode. The pager
 * reports the visible page through onVideoChanged; for a locked episode this triggers a coin
 * purchase, or a subscription offer for subscription-only titles. Outcomes reach the screen
 * through a buffered event channel. Ad unlocking runs a server session of load, show and report
 * steps ending in a confirm. Every successful unlock swaps the opened episode into the list by id.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralvofen.kinolenta.ads.unlock.UnlockAdProvider
import com.ralvofen.kinolenta.ads.unlock.UnlockYandexProvider
import com.ralvofen.kinolenta.analytics.KinolentaAnalytics
import com.ralvofen.kinolenta.analytics.LimeMetrica
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.constants.WatchTimeEvent
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.di.AppConfig
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.domain.models.ForeignServiceData
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.domain.models.ads.AdsStartData
import com.ralvofen.kinolenta.domain.models.titles.EpisodeData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.domain.repositories.SubscriptionsRepository
import com.ralvofen.kinolenta.domain.repositories.TitlesRepository
import com.ralvofen.kinolenta.domain.usecases.WatchSuperSetUseCase
import com.ralvofen.kinolenta.domain.utils.DataState
import com.ralvofen.kinolenta.ui.player.analytics.PlayerTrackerFactory
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The episodes of a title (the route's contentId, opened at episode_number). An episode opens only
 * as the server gives it: free, bought, unlocked by ads, or under a subscription (the user's own or
 * the host's). Going to a locked one tries to buy it with the account's coins; short of coins, the
 * screen is told so (InsufficientBalance), and a title sold only with a subscription opens its offer.
 */
@HiltViewModel
class EpisodesViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val titlesRepository: TitlesRepository,
    private val subscriptionsRepository: SubscriptionsRepository,
    private val watchSuperSetUseCase: WatchSuperSetUseCase,
    apiClientConfig: ApiClientConfig,
    appConfig: AppConfig,
    val playerTrackerFactory: PlayerTrackerFactory,
) : ViewModel() {
    /**
     * When this is absent (-1) or matches no episode, loading starts at the first episode, because
     * a missing match is coerced to index 0.
     */
    private val startEpisodeNumber: Int = savedStateHandle["episode_number"] ?: -1
    private var contentId: Int = savedStateHandle["contentId"] ?: -1
    private var externalSubscription: ExternalSubscriptionData = ExternalSubscriptionData.None
    private var ownSubscription = false
    /**
     * Ids of episodes with a purchase or offer in progress. A second unlock of the same id is
     * ignored until the first one finishes.
     */
    private val unlocking = mutableSetOf<Int>()

    val language: String = apiClientConfig.locale()
    val foreignServiceData = ForeignServiceData(appConfig.appName, appConfig.googlePlayUrl)

    private val _uiState = MutableStateFlow<EpisodesUiState>(EpisodesUiState.Loading)
    val uiState: StateFlow<EpisodesUiState> = _uiState.asStateFlow()

    /**
     * With a buffered channel, sends do not suspend until the buffer fills, so events wait for the
     * screen's collector.
     */
    private val _events = Channel<EpisodesUiEvent>(Channel.BUFFERED)
    val events: Flow<EpisodesUiEvent> = _events.receiveAsFlow()

    private val _subscriptions = MutableStateFlow<List<SubscriptionData>>(emptyList())
    val subscriptions: StateFlow<List<SubscriptionData>> = _subscriptions.asStateFlow()

    /**
     * Twenty titles a page, cached in viewModelScope so repeated collection reuses the loaded
     * pages.
     */
    val subscriptionOnlyTitles: Flow<PagingData<TitleData>> =
        Pager(PagingConfig(pageSize = 20)) { titlesRepository.getSubscriptionOnlyTitlesPagingSource() }.flow.cachedIn(viewModelScope)

    /** The title's episodes, once per title (again after [refreshContentAfterExternalBilling]). */
    fun load(contentId: Int) {
        // Returns early only when this title is already loaded as Data. A Loading or Error state
        // loads again, which is how the retry button works.
        if (contentId == this.contentId && _uiState.value is EpisodesUiState.Data) return
        this.contentId = contentId
        viewModelScope.launch { loadContent(startEpisodeNumber) }
    }

    fun setExternalSubscription(subscription: ExternalSubscriptionData) {
        if (subscription == externalSubscription) return
        externalSubscription = subscription
        // Only an existing Data state is updated. Before that, the stored value is read later when
        // loadContent builds Data.
        _uiState.update { (it as? EpisodesUiState.Data)?.copy(hasSubscription = hasSubscription()) ?: it }
    }

    private fun hasSubscription() = ownSubscription || externalSubscription != ExternalSubscriptionData.None

    private suspend fun loadContent(episodeNumber: Int) {
        // If the title request fails, the state becomes Error and nothing else is fetched.
        val title = titlesRepository.getTitleById(contentId).getOrElse {
            _uiState.value = EpisodesUiState.Error
            return
        }
        val episodes = loadEpisodes() ?: run {
            _uiState.value = EpisodesUiState.Error
            return
        }
        // Read again on every load, so a reload after a purchase sees a new own subscription.
        ownSubscription = subscriptionsRepository.isHasSubscription()
        // For example, numbers 1, 2, 3 with episodeNumber 2 give index 1. An unknown number gives
        // -1, which is coerced to 0. An empty list gives index 0 with episodeAvailable false.
        val index = episodes.indexOfFirst { it.episodeNumber == episodeNumber }.coerceAtLeast(0)
        _uiState.value = EpisodesUiState.Data(
            videos = episodes,
            titleData = title,
            countEpisodes = episodes.size,
            episodeAvailable = episodes.getOrNull(index)?.isAvailable == true,
            serialTitle = title.title,
            currentIndex = index,
            hasSubscription = hasSubscription(),
        )
        // The stored flag is set before the event is sent, so the marking is announced only once
        // across loads until it is reset.
        if (title.marking != null && !titlesRepository.isMarkingSnackBarShown()) {
            titlesRepository.setMarkingSnackBarShown()
            _events.send(EpisodesUiEvent.Marking(title.marking))
        }
    }

    /** Every page of the title's episodes; null when one fails. */
    private suspend fun loadEpisodes(): List<EpisodeData>? {
        val episodes = mutableListOf<EpisodeData>()
        var page: Int? = null
        do {
            // The first request passes a null page, then each response's nextPage until that is
            // null. Loading emissions are skipped by waiting for the first other value.
            val result = titlesRepository.getEpisodesForTitle(contentId, page).first { it !is DataState.Loading }
            // Any failed page discards the pages already collected.
            if (result !is DataState.Success) return null
            episodes += result.data.items
            page = result.data.nextPage
        } while (page != null)
        return episodes
    }

    /** The pager came to this page: a locked episode is to be unlocked. */
    fun onVideoChanged(index: Int) {
        val state = _uiState.value as? EpisodesUiState.Data ?: return
        val episode = state.videos.getOrNull(index) ?: return
        // An index outside the list has already returned. The same index leaves the state
        // untouched but still tries the unlock again.
        if (index != state.currentIndex) {
            _uiState.value = state.copy(currentIndex = index, episodeAvailable = episode.isAvailable)
        }
        if (!episode.isAvailable) unlock(index)
    }

    /** Buys the locked episode at this page with coins, or says why it cannot be. */
    fun unlock(index: Int) {
        val state = _uiState.value as? EpisodesUiState.Data ?: return
        val episode = state.videos.getOrNull(index)?.takeIf { !it.isAvailable } ?: return
        // add returns false while this id is in progress, so a concurrent call stops here.
        if (!unlocking.add(episode.id)) return
        viewModelScope.launch {
            try {
                if (state.titleData.isSubscriptionOnly) {
                    // Fetched only while the list is empty. A failure leaves it empty, so the next
                    // call tries again.
                    if (_subscriptions.value.isEmpty()) _subscriptions.value = subscriptionsRepository.getSubscriptions().getOrDefault(emptyList())
                    _events.send(EpisodesUiEvent.OpenPurchaseSubscriptionDialog)
                    return@launch
                }
                // The returned episode replaces the locked one with the same id.
                replaceEpisode(titlesRepository.purchaseEpisode(episode.id).await())
            } catch (e: HttpException) {
                // HTTP 402 is mapped to the coin offer carrying the episode id. Any other HTTP
                // code, like the exception branch below, reports a failed purchase.
                _events.send(if (e.code() == HTTP_PAYMENT_REQUIRED) EpisodesUiEvent.InsufficientBalance(episode.id) else EpisodesUiEvent.PurchaseFailed)
            } catch (e: Exception) {
                _events.send(EpisodesUiEvent.PurchaseFailed)
            } finally {
                // Runs on every outcome, including the subscription-only return, so the id can be
                // tried again later.
                unlocking.remove(episode.id)
            }
        }
    }

    /**
     * Replaces by id and recomputes episodeAvailable for the current index, since the swapped
     * episode may be the one in sight. A non-Data state is left as is.
     */
    private fun replaceEpisode(episode: EpisodeData) {
        _uiState.update { state ->
            if (state !is EpisodesUiState.Data) return@update state
            val videos = state.videos.map { if (it.id == episode.id) episode else it }
            state.copy(videos = videos, episodeAvailable = videos.getOrNull(state.currentIndex)?.isAvailable == true)
        }
    }

    /**
     * Unlocks the episode by ads while the screen is in sight: each ad of the server's session is
     * loaded and shown, its outcome reported; the episode comes back open once all were watched.
     */
    fun startAdSession(episodeId: Int, activity: Activity, lifecycle: Lifecycle) {
        // True only while an ad is loading or showing. The destroy observer cancels the job only
        // in that window.
        var inAd = false
        val job = viewModelScope.launch {
            var session: AdsStartData = titlesRepository.getEpisodeAdsStart(episodeId).getOrElse {
                _events.send(EpisodesUiEvent.AdsUnlockError)
                return@launch
            }
            while (session.adsLeft > 0) {
                val provider = adProvider(activity, session)
                inAd = true
                // An ad counts as watched only if the screen is at least started and both the load
                // and the show return true. The && short-circuits, so on a stopped screen the ad
                // is never loaded.
                val watched = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && provider.loadAd() && provider.showAd()
                inAd = false
                // The outcome (1 or 0) is always reported, and the returned session carries on the
                // loop. An unwatched ad or a failed report ends the session with an error. For
                // example, adsLeft 2 needs two watched ads before the confirm.
                session = titlesRepository.postEpisodeAdsComplete(episodeId, session.adSessionId, session.blockName, if (watched) 1 else 0)
                    .getOrNull()?.takeIf { watched } ?: run {
                        _events.send(EpisodesUiEvent.AdsUnlockError)
                        return@launch
                    }
            }
            // Reached once adsLeft is 0; a session that starts at 0 comes straight here. On
            // success the opened episode is swapped into the list.
            titlesRepository.postEpisodeAdsConfirm(episodeId, session.adSessionId)
                .onSuccess { replaceEpisode(it) }
                .onFailure { _events.send(EpisodesUiEvent.AdsUnlockError) }
        }
        // Only the ad itself holds the Activity; the reports and the confirm of watched ads finish.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY && inAd) job.cancel() }
        lifecycle.addObserver(observer)
        // Removes the observer when the job ends, however it ends.
        job.invokeOnCompletion { lifecycle.removeObserver(observer) }
    }

    /**
     * A new provider is built for each ad, using the session's ad unit id.
     */
    private fun adProvider(activity: Activity, session: AdsStartData): UnlockAdProvider =
        UnlockYandexProvider(activity, session.adUnitId)

    fun reportStartWatch(
        video: EpisodeData,
        source: StartWatchEvent.Source,
        language: String,
        subscriptionData: ExternalSubscriptionData,
    ) {
        // The paid flag is derived as price > 0.
        KinolentaAnalytics.reportStartWatch(contentId, video.id, video.episodeNumber, source, language, video.price > 0, subscriptionData)
    }

    fun addToHistory(episodeId: Int, viewedDuration: Int, source: StartWatchEvent.Source) {
        titlesRepository.addHistory(episodeId, viewedDuration, source)
    }

    fun reportWatchSuperSet(
        episodeNumber: Int,
        videoId: Int,
        price: Int,
        duration: Int,
        viewedDuration: Int,
        source: StartWatchEvent.Source,
        sound: WatchTimeEvent.Sound,
        quality: String,
        speed: Float,
    ) {
        // The title id is read once here, so the launched report uses the title current at call
        // time even if load changes it later.
        val titleId = contentId
        KinolentaAnalytics.reportWatchTime(titleId, videoId, duration, viewedDuration, sound, quality, speed)
        viewModelScope.launch {
            LimeMetrica.reportWatchSuperSet(
                watchSuperSetUseCase(episodeNumber, videoId, titleId, price > 0, duration, viewedDuration, source)
            )
        }
    }

    /** A link to the title: the host app's store page, with the title. */
    fun getShareLink(titleId: Int, foreignServiceData: ForeignServiceData): String =
        Uri.parse(foreignServiceData.storeUrl).buildUpon().appendQueryParameter("title", titleId.toString()).build().toString()

    /** After a purchase through the host's billing, episodes may have opened. */
    fun refreshContentAfterExternalBilling() {
        val state = _uiState.value as? EpisodesUiState.Data ?: return
        // Reloads at the episode in sight, falling back to the route's start number when the index
        // has no episode.
        viewModelScope.launch { loadContent(state.videos.getOrNull(state.currentIndex)?.episodeNumber ?: startEpisodeNumber) }
    }

    fun resetMarkingSnackBar() {
        viewModelScope.launch { titlesRepository.resetMarkingSnackBar() }
    }

    fun setLiked(episode: EpisodeData, liked: Boolean) {
        val state = _uiState.value as? EpisodesUiState.Data ?: return
        viewModelScope.launch {
            // No state change here; the like flag lives in the controls.
            if (liked) titlesRepository.like(state.titleData, episode.episodeNumber, episode.id) else titlesRepository.removeLike(episode.id)
        }
    }

    fun changeFavorite() {
        val state = _uiState.value as? EpisodesUiState.Data ?: return
        val title = state.titleData
        viewModelScope.launch {
            // Uses the title read at call time. On success that title is stored with its flag
            // flipped, for example false becomes true.
            val result = if (title.isFavorite) titlesRepository.deleteFavorite(title.id) else titlesRepository.addFavorite(title)
            result.onSuccess {
                _uiState.update { (it as? EpisodesUiState.Data)?.copy(titleData = title.copy(isFavorite = !title.isFavorite)) ?: it }
            }
        }
    }

    private companion object {
        /**
         * The HTTP status that unlock maps to InsufficientBalance.
         */
        const val HTTP_PAYMENT_REQUIRED = 402
    }
}
