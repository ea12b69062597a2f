/*
 * Builds one WatchSuperSetData record for a watch event and returns it without storing anything.
 * It joins the episode and playback values from the caller with the user profile, the coin
 * balance, the subscription status, the app config and the current session id. A missing profile
 * or a failed balance lookup does not stop the call; the affected fields are set to null instead.
 */
package com.ralvofen.kinolenta.domain.usecases

import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.superset.WatchSuperSetData
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.domain.repositories.SubscriptionsRepository
import com.ralvofen.kinolenta.domain.repositories.UserRepository
import com.ralvofen.kinolenta.domain.utils.SessionId

import javax.inject.Inject

class WatchSuperSetUseCase @Inject constructor(
    private val apiClientConfig: ApiClientConfig,
    private val subscriptionsRepository: SubscriptionsRepository,
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(
        episodeNumber: Int,
        episodeId: Int,
        contentId: Int,
        episodeIsPaid: Boolean,
        episodeDurationSec: Int,
        watchTimeSec: Int,
        source: StartWatchEvent.Source,
    ): WatchSuperSetData {
        // This may be null, and then isEditor, country, appUserId and deviceUid are all null.
        val userData = userRepository.getUserDataOnce()
        // getOrNull turns a failed lookup into null, so hasPurchasedCoins is null (unknown) rather
        // than false; for example, a balance of 5 gives true and a balance of 0 gives false.
        val balance = userRepository.getCoinBalanceOnce().getOrNull()
        val isVip = subscriptionsRepository.isHasSubscription()
        // sessionId is whatever SessionId holds right now, such as the id generated when the
        // profile event was sent.
        return WatchSuperSetData(
            hasSubscription = isVip,
            isEditor = userData?.isEditor,
            episodeNumber = episodeNumber,
            country = userData?.country,
            sessionId = SessionId.getSessionId(),
            appUserId = userData?.appUserId,
            episodeId = episodeId,
            deviceUid = userData?.deviceUid,
            applicationCode = apiClientConfig.appName,
            contentId = contentId,
            episodeIsPaid = episodeIsPaid,
            hasPurchasedCoins = balance?.let { it > 0 },
            episodeDurationSec = episodeDurationSec,
            watchTimeSec = watchTimeSec,
            appLanguage = apiClientConfig.locale(),
            source = source
        )
    }
}
