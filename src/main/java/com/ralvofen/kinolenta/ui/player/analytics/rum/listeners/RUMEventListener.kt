package com.ralvofen.kinolenta.ui.player.analytics.rum.listeners

import com.ralvofen.kinolenta.analytics.rum.types.Event

/** Where a tracker sends its RUM events. */
class RUMEventListener(private val report: (Event) -> Unit) {
    fun onEvent(event: Event) = report(event)
}
