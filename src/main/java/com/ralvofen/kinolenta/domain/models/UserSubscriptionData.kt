package com.ralvofen.kinolenta.domain.models

/** A subscription the user holds, until expiresAt (epoch seconds). */
data class UserSubscriptionData(
    val id: String,
    val title: String,
    val expiresAt: Long,
)
