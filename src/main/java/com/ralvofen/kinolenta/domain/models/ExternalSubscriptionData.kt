package com.ralvofen.kinolenta.domain.models

/**
 * The subscription of the host app (bought outside the mini app), which opens every episode:
 * [None] while the host has none.
 */
sealed interface ExternalSubscriptionData {
    data object None : ExternalSubscriptionData

    data class Active(val packId: String) : ExternalSubscriptionData
}
