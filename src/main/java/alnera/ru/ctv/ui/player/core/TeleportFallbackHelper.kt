package alnera.ru.ctv.ui.player.core

import android.content.Context

import alnera.ru.domain.models.config.TeleportData
import alnera.ru.domain.utils.LogD
import tv.alnera.limemetrica.LimeMetrica
import tv.alnera.limemetrica.base.ConnectPoint

/**
 * Whether a channel's stream goes through Teleport: once Teleport has fallen behind the live window
 * on the channel, the channel plays without it until another channel is chosen. Teleport that
 * cannot start (no WebView) is reported.
 */
internal class TeleportFallbackHelper(
    private val context: Context,
    private val tvMode: Boolean,
) {
    enum class Mode {
        NORMAL,
        DISABLED,
    }

    private var disabledChannelId: String? = null

    fun onChannelChanged() {
        disabledChannelId = null
    }

    fun resolveInitMode(teleportData: TeleportData, channelId: String, host: String): Mode =
        if (disabledChannelId == channelId) Mode.DISABLED else Mode.NORMAL

    fun onBehindLiveWindow(teleportData: TeleportData, channelId: String, host: String) {
        LogD.d("OurTeleport", "behind the live window on $channelId ($host): Teleport off for the channel")
        disabledChannelId = channelId
    }

    fun onNoWebView(teleportData: TeleportData, host: String) {
        LimeMetrica.ConnectEvents.sendConnect(ConnectPoint.Stream, false, host, "", "Teleport: no WebView")
    }
}
