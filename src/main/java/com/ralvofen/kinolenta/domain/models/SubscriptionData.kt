package com.ralvofen.kinolenta.domain.models

/** A subscription plan on sale. */
data class SubscriptionData(
    val id: String,
    val title: String,
    val price: String,
    val periodDays: Int,
)
