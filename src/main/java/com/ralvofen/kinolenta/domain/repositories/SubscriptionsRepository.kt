package com.ralvofen.kinolenta.domain.repositories

import com.ralvofen.kinolenta.domain.models.SubscriptionData

interface SubscriptionsRepository {
    /** Whether the user holds a subscription of the mini app; false when it cannot be told. */
    suspend fun isHasSubscription(): Boolean

    suspend fun getSubscriptions(): Result<List<SubscriptionData>>
}
