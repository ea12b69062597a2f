/*
 * Starts a fresh analytics session for the signed-in user, sets the shared event data, reports the
 * profile and queues any banners for display. The session id is generated before CommonEventData
 * is built, so every later event carries the new id. A missing user ends the call early. The
 * stored auth network is reused if present; otherwise it is derived from the user and saved.
 * Banners are fetched before the profile report but shown only after it.
 */
package com.ralvofen.kinolenta.domain.usecases

import com.ralvofen.kinolenta.analytics.KinolentaAnalytics
import com.ralvofen.kinolenta.analytics.constants.CommonEventData
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.data.api.repositories.local.AuthLocalSource
import com.ralvofen.kinolenta.domain.oauth.AuthNetwork
import com.ralvofen.kinolenta.domain.oauth.getAuthNetworkByProvider
import com.ralvofen.kinolenta.domain.repositories.BannersRepository
import com.ralvofen.kinolenta.domain.repositories.UserRepository
import com.ralvofen.kinolenta.domain.utils.SessionId
import com.ralvofen.kinolenta.ui.components.banners.BannerVisuals
import com.ralvofen.kinolenta.ui.components.banners.BannersManager

import javax.inject.Inject

class SendProfileEventUseCase @Inject constructor(
    private val authLocalSource: AuthLocalSource,
    private val userRepository: UserRepository,
    private val bannersRepository: BannersRepository,
    private val apiClientConfig: ApiClientConfig,
    private val initCommonEventDataUseCase: InitCommonEventDataUseCase
) {
    suspend operator fun invoke() {
        // This must run before SessionId.getSessionId() below, or the common data would carry the
        // previous session id.
        SessionId.generateSessionId()
        // With no user data the call returns here, so no common data is set, no profile is
        // reported and no banner is shown.
        val user = userRepository.getUserDataOnce() ?: return
        KinolentaAnalytics.setCommonEventData(
            CommonEventData(
                apiClientConfig.appName,
                SessionId.getSessionId(),
                user.isEditor,
                user.country,
                apiClientConfig.locale(),
                apiClientConfig.deviceId,
                user.appUserId.toString()
            )
        )
        // Either banner may be null, and each is shown only when present.
        val mainBanner = bannersRepository.getBanner()
        val referralBanner = bannersRepository.getMiniBanner()
        // Resolve and persist the auth network once if it was not stored yet
        val authNetwork = authLocalSource.authNetwork ?: (if (user.isGuest) {
            AuthNetwork.Guest
        } else {
            getAuthNetworkByProvider(user.providerName)
        }).also { authLocalSource.updateAuthNetwork(it) }
        // This reports the stored network when one exists, or else the one just resolved and saved
        // above.
        KinolentaAnalytics.reportProfile(
            apiClientConfig.locale(),
            authNetwork
        )
        // Both banners go to BannersManager, the main banner first and the referral banner second.
        mainBanner?.let { banner ->
            BannersManager.show(BannerVisuals.Banner(banner))
        }
        referralBanner?.let { banner ->
            BannersManager.show(BannerVisuals.ReferralBanner(banner))
        }
    }
}
