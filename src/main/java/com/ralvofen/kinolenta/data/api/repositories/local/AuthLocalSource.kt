/*
 * Persists the API token and the sign-in network in private shared preferences and announces token
 * changes through a flow. Both getters read the preferences on every access rather than caching a
 * copy, so they reflect each apply() at once.
 */
package com.ralvofen.kinolenta.data.api.repositories.local

import android.content.Context
import com.ralvofen.kinolenta.domain.oauth.AuthNetwork
import com.ralvofen.kinolenta.domain.oauth.getAuthNetworkByProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The session kept on the device: the API token and how the user signed in. */
@Singleton
class AuthLocalSource @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("kinolenta_auth", Context.MODE_PRIVATE)
    /**
     * extraBufferCapacity 1 lets tryEmit succeed without suspending. When nobody is collecting,
     * the signal is lost, since there is no replay.
     */
    private val _tokenChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits when another token is stored. */
    val tokenChanges: SharedFlow<Unit> = _tokenChanges

    val token: String?
        get() = preferences.getString(TOKEN, null)

    /**
     * Stored as the enum's name and resolved back through getAuthNetworkByProvider; null when
     * nothing was saved.
     */
    val authNetwork: AuthNetwork?
        get() = preferences.getString(AUTH_NETWORK, null)?.let { getAuthNetworkByProvider(it) }

    fun updateToken(token: String?) {
        // Storing the same token again, including null over null, neither writes nor emits, so
        // tokenChanges fires only on a real change. Putting null removes the saved key.
        if (token == this.token) return
        preferences.edit().putString(TOKEN, token).apply()
        _tokenChanges.tryEmit(Unit)
    }

    fun updateAuthNetwork(authNetwork: AuthNetwork) {
        preferences.edit().putString(AUTH_NETWORK, authNetwork.name).apply()
    }

    private companion object {
        const val TOKEN = "token"
        const val AUTH_NETWORK = "auth_network"
    }
}
