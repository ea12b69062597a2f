package com.ralvofen.kinolenta.analytics.constants

import java.util.UUID

/** The fields that every analytics event of the mini app carries. */
data class CommonEventData(
    val appName: String,
    val sessionId: UUID,
    val isEditor: Boolean,
    val country: String?,
    val locale: String,
    val deviceId: String,
    val userId: String,
)
