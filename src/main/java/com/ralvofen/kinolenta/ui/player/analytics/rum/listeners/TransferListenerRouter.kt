/*
 * Trackers attach and detach through add and remove. Each callback goes to every listener in the
 * order they were added, so each tracker must filter out the transfers of other players itself.
 */
package com.ralvofen.kinolenta.ui.player.analytics.rum.listeners

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one transfer listener of the players' shared HTTP source: hands each transfer on to the
 * listeners attached to it (one per tracked player).
 */
class TransferListenerRouter : TransferListener {
    /**
     * Copy-on-write lets a listener be added or removed on another thread while a callback is
     * iterating; that callback keeps walking its snapshot.
     */
    private val listeners = CopyOnWriteArrayList<TransferListener>()

    /**
     * Adding the same listener twice makes it receive every callback twice, and one remove drops
     * only one occurrence.
     */
    fun add(listener: TransferListener) {
        listeners += listener
    }

    fun remove(listener: TransferListener) {
        listeners -= listener
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) =
        listeners.forEach { it.onTransferInitializing(source, dataSpec, isNetwork) }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) =
        listeners.forEach { it.onTransferStart(source, dataSpec, isNetwork) }

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) =
        listeners.forEach { it.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred) }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) =
        listeners.forEach { it.onTransferEnd(source, dataSpec, isNetwork) }
}
