package com.ralvofen.kinolenta.domain.repositories

import com.ralvofen.kinolenta.domain.models.UserData
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    /** Emits each time another user signs in (a new session token). */
    val userLoginTrigger: Flow<Unit>

    suspend fun getUserDataOnce(): UserData?

    /** Coins on the user's account. */
    suspend fun getCoinBalanceOnce(): Result<Int>
}
