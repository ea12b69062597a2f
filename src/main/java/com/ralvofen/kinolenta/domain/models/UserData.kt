package com.ralvofen.kinolenta.domain.models

/** The user of the mini app; a guest until signed in. */
data class UserData(
    val dayUpdate: String,
    val isAuth: Boolean,
    val phone: Long?,
    val isBlocked: Boolean,
    val email: String,
    val appUserId: Int = 0,
    val isGuest: Boolean = !isAuth,
    val isEditor: Boolean = false,
    val country: String? = null,
    val deviceUid: String? = null,
    val providerName: String? = null,
)
