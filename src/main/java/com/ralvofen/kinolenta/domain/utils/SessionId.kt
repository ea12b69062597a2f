package com.ralvofen.kinolenta.domain.utils

import java.util.UUID

/** The analytics session of the mini app: a new id each time the profile is reported. */
object SessionId {
    @Volatile
    private var current: UUID = UUID.randomUUID()

    val sessionId: UUID
        @JvmName("currentSessionId") get() = current

    fun generateSessionId() {
        current = UUID.randomUUID()
    }

    fun getSessionId(): UUID = current
}
