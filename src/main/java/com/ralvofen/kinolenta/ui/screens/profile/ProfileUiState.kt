package com.ralvofen.kinolenta.ui.screens.profile

import com.ralvofen.kinolenta.domain.models.AppInfoData
import com.ralvofen.kinolenta.domain.models.SocialData
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.domain.models.UserData
import com.ralvofen.kinolenta.domain.models.UserSubscriptionData

sealed interface ProfileUiState {
    data object Error : ProfileUiState

    sealed interface Data : ProfileUiState {
        /** A guest: the plans on sale, the app's links, and the coins on the device's account. */
        data class UserIsNotLoggedIn(
            val subscriptions: List<SubscriptionData>,
            val userSubscriptions: List<UserSubscriptionData>,
            val appInfoData: AppInfoData,
            val userData: UserData,
            val balance: Int,
        ) : Data
    }
}

/** The app's links and texts as the previews show them. */
fun previewAppInfoData() = AppInfoData(
    contentCollaboration = "https://example.com/collaboration",
    privacyPolicy = "https://example.com/privacy",
    dataPolicy = "https://example.com/data",
    shareLink = "https://example.com/share",
    marking = null,
    rulesInfo = "https://example.com/rules",
    shareAppLink = "https://example.com/app",
    referralInfo = "",
    socials = listOf(SocialData("Telegram", "https://example.com/telegram")),
)
