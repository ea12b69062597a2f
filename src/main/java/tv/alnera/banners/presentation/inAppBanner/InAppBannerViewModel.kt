/*
 * Chooses the in-app banner once, when the view model is created, and turns later user actions
 * into results for the host app. The banner source is read from saved state. The session store can
 * yield an image or a video banner, while the ads store yields only a video banner for a given
 * key. Auto-close and button handling run later, when the UI calls them, and they do not change
 * the loaded state.
 */
package tv.alnera.banners.presentation.inAppBanner

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.alnera.banners.domain.AdsInternalStore
import tv.alnera.banners.domain.InfoBannerStore
import tv.alnera.banners.domain.model.BannerType
import tv.alnera.banners.domain.model.InfoBannerResult
import tv.alnera.banners.presentation.BannersResult
import tv.alnera.banners.presentation.BannersResultFlow
import tv.alnera.banners.presentation.base.BaseViewModel

@HiltViewModel
internal class InAppBannerViewModel @Inject constructor(
    infoBannerStore: InfoBannerStore,
    adsInternalStore: AdsInternalStore,
    savedStateHandle: SavedStateHandle
) : BaseViewModel<InAppBannerState, InAppBannerSideEffect>(InAppBannerState.Empty) {

    init {
        val nullableSource: BannerSource? = savedStateHandle.get("BANNER_SOURCE_ARG")
        // If the argument is missing, the session store is used.
        val source = nullableSource ?: BannerSource.SessionStore
        val loadedState = when (source) {
            BannerSource.SessionStore -> {
                // consume() runs only here, in init, and any result other than Image or Video
                // leaves the state Empty.
                when (val result = infoBannerStore.consume()) {
                    is InfoBannerResult.Image -> InAppBannerState.Image(result.banner)
                    is InfoBannerResult.Video -> InAppBannerState.Video(result.banner)
                    else -> InAppBannerState.Empty
                }
            }

            is BannerSource.AdsInternal -> {
                // A null from the ads store for this key also yields Empty.
                adsInternalStore.consume(source.key)?.let { InAppBannerState.Video(it) }
                    ?: InAppBannerState.Empty
            }
        }

        updateState { loadedState }
    }

    fun startAutoCloseIfNeeded(showTime: Int?, nonSkippable: Int) {
        // Auto-close is skipped for any nonzero nonSkippable and for a null or zero show time. For
        // example, showTime = 5 with nonSkippable = 0 emits Close after 5000 ms.
        if (nonSkippable != 0 || showTime == null || showTime == 0) return

        // The delay runs in viewModelScope, so it is cancelled if the view model is cleared before
        // it fires.
        viewModelScope.launch {
            // Close the banner once its show time has elapsed
            delay(showTime * 1000L)
            emitSideEffect(InAppBannerSideEffect.Close)
        }
    }

    fun onButtonClicked(type: BannerType?, packId: Long?, url: String?, channelId: Long?) {
        // The first matching branch wins. A type whose required argument is null, a null type, or
        // any other type sends nothing.
        when {
            type == BannerType.SUBSCRIPTION && packId != null -> {
                // packId is sent as its decimal string, for example 42L becomes "42".
                BannersResultFlow.send(BannersResult.ShowSubscription(packId.toString()))
            }

            type == BannerType.SUBSCRIPTIONS -> {
                BannersResultFlow.send(BannersResult.ShowSubscriptions)
            }

            type == BannerType.URL && url != null -> {
                BannersResultFlow.send(BannersResult.ShowUrl(url))
            }

            type == BannerType.INTERNAL_URL && url != null -> {
                BannersResultFlow.send(BannersResult.InternalUrl(url))
            }

            type == BannerType.CHANNEL && channelId != null -> {
                BannersResultFlow.send(BannersResult.ShowChannel(channelId))
            }
        }
    }
}
