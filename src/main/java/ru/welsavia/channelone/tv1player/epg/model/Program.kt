/*
 * Immutable EPG entry whose string ids are empty when the source lacked them.
 */
package ru.welsavia.channelone.tv1player.epg.model

data class Program(
        val epgId: String,
        val period: Period,
        val projectId: String,
        val programId: String,
        val seasonId: String
) {
    companion object {
        fun emptyProgram() = Program("", Period.emptyPeriod(), "", "", "")
    }
}
