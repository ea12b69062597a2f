/*
 * Response of the session request; session is null when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

data class LiveStreamSession(val session: String?)
