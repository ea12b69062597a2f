/*
 * Keeps whether the device is online as a StateFlow. The value is read once at construction, then
 * the object registers itself for connectivity broadcasts and recomputes the value on each one.
 * Any status other than Network.TYPE_NOT_CONNECTED counts as connected.
 */
package alnera.ru.common.data.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import alnera.ru.ctv.Analystic.Network
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether the device has a network: registers itself for connectivity changes and keeps the state
 * in connected.
 */
@Suppress("DEPRECATION")
class NetworkConnectionReceiver @Inject constructor(@ApplicationContext private val context: Context) : BroadcastReceiver() {
    /**
     * Declared before the init block, so the flow exists before registration can deliver a
     * broadcast to onReceive.
     */
    private val mutableConnected = MutableStateFlow(isConnectedNow())
    val connected: StateFlow<Boolean> = mutableConnected

    init {
        context.registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast's extras are not read; the state is always asked again.
        mutableConnected.value = isConnectedNow()
    }

    fun isConnectedNow(): Boolean = Network.getConnectivityStatus(context) != Network.TYPE_NOT_CONNECTED
}
