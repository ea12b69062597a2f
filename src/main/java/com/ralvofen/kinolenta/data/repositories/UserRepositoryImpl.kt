/*
 * Three thin repositories over UserService: the profile, the subscription offer and banners. Each
 * call goes to the server afresh and nothing is cached. Failures become null, false or a failed
 * Result rather than exceptions, depending on the method.
 */
package com.ralvofen.kinolenta.data.repositories

import com.ralvofen.kinolenta.data.api.dto.user.mapToBannerData
import com.ralvofen.kinolenta.data.api.dto.user.mapToSubscriptionData
import com.ralvofen.kinolenta.data.api.dto.user.mapToUserData
import com.ralvofen.kinolenta.data.api.repositories.local.AuthLocalSource
import com.ralvofen.kinolenta.data.api.requests.UserService
import com.ralvofen.kinolenta.domain.models.BannerData
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.domain.models.UserData
import com.ralvofen.kinolenta.domain.repositories.BannersRepository
import com.ralvofen.kinolenta.domain.repositories.SubscriptionsRepository
import com.ralvofen.kinolenta.domain.repositories.UserRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** The user's profile as the server has it; null or a failure while it cannot be had. */
@Singleton
class UserRepositoryImpl @Inject constructor(
    private val userService: UserService,
    authLocalSource: AuthLocalSource,
) : UserRepository {
    /**
     * Re-exposes the token change flow, so storing a different token signals a login to whoever
     * observes this.
     */
    override val userLoginTrigger: Flow<Unit> = authLocalSource.tokenChanges

    override suspend fun getUserDataOnce(): UserData? =
        runCatching { userService.getProfile().mapToUserData() }.getOrNull()

    /**
     * Fetches the whole profile for its balance. A failed request gives a failed Result, not zero.
     */
    override suspend fun getCoinBalanceOnce(): Result<Int> = runCatching { userService.getProfile().balance }
}

/** The mini app's own subscription: the server tells whether the user holds one. */
@Singleton
class SubscriptionsRepositoryImpl @Inject constructor(
    private val userService: UserService,
) : SubscriptionsRepository {
    /**
     * Any failure, network or HTTP, reads as no subscription.
     */
    override suspend fun isHasSubscription(): Boolean =
        runCatching { userService.getProfile().hasSubscription }.getOrDefault(false)

    override suspend fun getSubscriptions(): Result<List<SubscriptionData>> =
        runCatching { userService.getSubscriptions().items.map { it.mapToSubscriptionData() } }
}

@Singleton
class BannersRepositoryImpl @Inject constructor(
    private val userService: UserService,
) : BannersRepository {
    override suspend fun getBanner(): BannerData? = banner("main")

    override suspend fun getMiniBanner(): BannerData? = banner("referral")

    /**
     * A 404 or other non-2xx reply leaves body() null, giving null just as a network failure does.
     */
    private suspend fun banner(kind: String): BannerData? =
        runCatching { userService.getBanner(kind).body()?.mapToBannerData() }.getOrNull()
}
