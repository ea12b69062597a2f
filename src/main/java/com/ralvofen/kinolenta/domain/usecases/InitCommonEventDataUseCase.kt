/*
 * Builds the fields every analytics event shares from the stored user profile and the API client's
 * settings, and hands them to the analytics object in one call. With no stored user the call
 * returns early, and whatever common data was set before stays as it was.
 */
package com.ralvofen.kinolenta.domain.usecases

import com.ralvofen.kinolenta.analytics.KinolentaAnalytics
import com.ralvofen.kinolenta.analytics.constants.CommonEventData
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.domain.repositories.UserRepository
import com.ralvofen.kinolenta.domain.utils.SessionId
import javax.inject.Inject

/** Sets the fields every analytics event carries, from the user's profile; nothing without one. */
class InitCommonEventDataUseCase @Inject constructor(
    private val userRepository: UserRepository,
    private val apiClientConfig: ApiClientConfig,
) {
    suspend operator fun invoke() {
        val user = userRepository.getUserDataOnce() ?: return
        // The session id is only read, not renewed, so events keep the current SessionId until
        // generateSessionId runs; an unset appUserId defaults to 0 and is sent as the string "0".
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
    }
}
