/*
 * Each instance is a flat record of one watch session's attributes. The session id defaults to
 * whatever SessionId.getSessionId() returns when the object is built.
 */
package com.ralvofen.kinolenta.analytics.superset

import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.domain.utils.SessionId
import java.util.UUID

/**
 * Because sessionId has a default but sits mid-list, callers must use named arguments to omit it.
 * The account fields are nullable, while the episode, content and timing fields are required.
 */
data class WatchSuperSetData(
    val hasSubscription: Boolean?,
    val isEditor: Boolean?,
    val episodeNumber: Int,
    val country: String?,
    val sessionId: UUID = SessionId.getSessionId(),
    val appUserId: Int?,
    val episodeId: Int,
    val deviceUid: String?,
    val applicationCode: String,
    val contentId: Int,
    val episodeIsPaid: Boolean,
    val hasPurchasedCoins: Boolean?,
    val episodeDurationSec: Int,
    val watchTimeSec: Int,
    val appLanguage: String,
    val source: StartWatchEvent.Source
)
