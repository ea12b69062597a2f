/*
 * Drives the start/exit banner activity. The view model takes its banner from InfoBannerStore,
 * checks the activity's saved state for whether a video may be shown, keeps the result as
 * InAppBannerState and turns each close into one InfoBannerSideEffect. The activity must run
 * collectSideEffects, which maps each effect to one of its finishing calls; effects wait in the
 * buffered channel until then. Button actions go out through the shared BannersResultFlow.
 */
package tv.alnera.banners.presentation.infoBannerActivity

import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import tv.alnera.banners.domain.InfoBannerStore
import tv.alnera.banners.domain.model.BannerType
import tv.alnera.banners.domain.model.BannerUiModel
import tv.alnera.banners.domain.model.InfoBannerResult
import tv.alnera.banners.domain.model.InfoImageBanner
import tv.alnera.banners.domain.model.InfoVideoBanner
import tv.alnera.banners.presentation.BannersResult
import tv.alnera.banners.presentation.BannersResultFlow
import tv.alnera.banners.presentation.base.BaseViewModel
import tv.alnera.banners.presentation.inAppBanner.InAppBannerState
import tv.alnera.banners.presentation.utils.CloseReason

/**
 * How the activity ends; each case maps to one finishing call in collectSideEffects.
 */
internal sealed interface InfoBannerSideEffect {
    data object FinishEmpty : InfoBannerSideEffect
    /**
     * startedAtSec carries the view model's creation time in epoch seconds.
     */
    data class FinishVideo(val bannerId: String, val closeReason: CloseReason, val startedAtSec: Long) : InfoBannerSideEffect
    /**
     * isLoadingError is true for LoadingError and false for DisplayingError.
     */
    data class FinishVideoError(val bannerId: String, val isLoadingError: Boolean) : InfoBannerSideEffect
}

/**
 * The start/exit banner: shows the session's info banner once. A video banner is shown only when
 * the intent allows it; with nothing to show the activity finishes with an empty result. Closing a
 * video banner reports its id, reason and the seconds since it was shown; a load or display error
 * reports the error instead. A click on the button also sends the banner's action, as the in-app
 * banner does.
 */
@HiltViewModel
internal class InfoBannerViewModel @Inject constructor(
    infoBannerStore: InfoBannerStore,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel<InAppBannerState, InfoBannerSideEffect>(InAppBannerState.Empty) {

    /**
     * Epoch seconds at creation. The view model outlives configuration changes, so a rotation does
     * not reset it.
     */
    private val startedAtSec = System.currentTimeMillis() / 1000

    init {
        // A missing extra falls back to the activity's default.
        val allowVideo: Boolean = savedStateHandle[InfoBannerActivity.EXTRA_ALLOW_START_VIDEO_BANNER]
            ?: InfoBannerActivity.DEFAULT_ALLOW_START_VIDEO_BANNER
        // consume() empties the store, so the banner is taken even when a video is then refused,
        // and a second view model finds nothing.
        val loadedState = when (val result = infoBannerStore.consume()) {
            is InfoBannerResult.Image -> InAppBannerState.Image(result.banner)
            is InfoBannerResult.Video -> if (allowVideo) InAppBannerState.Video(result.banner) else InAppBannerState.Empty
            null -> InAppBannerState.Empty
        }
        updateState { loadedState }
        // FinishEmpty is sent from init, before there is any collector; the buffered channel keeps
        // it until collectSideEffects runs.
        if (loadedState == InAppBannerState.Empty) emitSideEffect(InfoBannerSideEffect.FinishEmpty)
    }

    fun onClose(reason: CloseReason) {
        when (val s = state.value) {
            is InAppBannerState.Image -> {
                // Only a click sends the banner's action; any other reason just closes.
                if (reason == CloseReason.Click) sendAction(s.banner, s.banner.packId, s.banner.url, s.banner.channelId)
                emitSideEffect(InfoBannerSideEffect.FinishEmpty)
            }

            is InAppBannerState.Video -> {
                if (reason == CloseReason.Click) sendAction(s.banner, s.banner.packId, s.banner.url, s.banner.channelId)
                emitSideEffect(
                    when (reason) {
                        // Both error reasons report the error instead of the close; for example,
                        // LoadingError gives FinishVideoError(id, true).
                        CloseReason.LoadingError, CloseReason.DisplayingError ->
                            InfoBannerSideEffect.FinishVideoError(s.banner.id, reason == CloseReason.LoadingError)

                        else -> InfoBannerSideEffect.FinishVideo(s.banner.id, reason, startedAtSec)
                    }
                )
            }

            InAppBannerState.Empty -> emitSideEffect(InfoBannerSideEffect.FinishEmpty)
        }
    }

    /**
     * Suspends for as long as it collects; each effect reaches one collector only.
     */
    suspend fun collectSideEffects(activity: InfoBannerActivity) {
        sideEffects.collect { effect ->
            when (effect) {
                InfoBannerSideEffect.FinishEmpty -> activity.finishWithEmpty()
                is InfoBannerSideEffect.FinishVideo ->
                    activity.finishShownVideoBanner(effect.bannerId, effect.closeReason, effect.startedAtSec)

                is InfoBannerSideEffect.FinishVideoError ->
                    activity.finishVideoError(effect.bannerId, effect.isLoadingError)
            }
        }
    }

    /**
     * A type without the value it needs sends nothing, for example SUBSCRIPTION with a null
     * packId. A null type matches no branch, so it also sends nothing.
     */
    private fun sendAction(banner: BannerUiModel, packId: Long?, url: String?, channelId: Long?) {
        when {
            banner.type == BannerType.SUBSCRIPTION && packId != null ->
                BannersResultFlow.send(BannersResult.ShowSubscription(packId.toString()))

            banner.type == BannerType.SUBSCRIPTIONS -> BannersResultFlow.send(BannersResult.ShowSubscriptions)
            banner.type == BannerType.URL && url != null -> BannersResultFlow.send(BannersResult.ShowUrl(url))
            banner.type == BannerType.INTERNAL_URL && url != null -> BannersResultFlow.send(BannersResult.InternalUrl(url))
            banner.type == BannerType.CHANNEL && channelId != null -> BannersResultFlow.send(BannersResult.ShowChannel(channelId))
        }
    }
}
