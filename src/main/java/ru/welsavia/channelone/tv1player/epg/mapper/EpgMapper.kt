/*
 * Turns a parsed EPG response into one Program per programme. Each Program is stamped with the
 * response id, and missing values become empty strings or an empty period.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import kotlin.jvm.JvmStatic

import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Period
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.epg.model.Programme

object EpgMapper {

    @JvmStatic
    fun map(epgResponse: EpgResponse): List<Program> {
        return epgResponse.programmes?.map { mapProgram(it, epgResponse.id) } ?: mutableListOf()
    }

    private fun mapProgram(programme: Programme?, id: Int?): Program {
        val beginTs = programme?.beginTs
        val endTs = programme?.endTs
        // A period is built only when both timestamps are present; the Int values widen to Long.
        // If only one timestamp is missing, the empty period is still used.
        val period = if (beginTs != null && endTs != null) Period(beginTs.toLong(), endTs.toLong()) else Period.emptyPeriod()
        val projectId = programme?.projectId?.toString() ?: ""
        val programId = programme?.id?.toString() ?: ""
        val seasonId = programme?.seasonId?.toString() ?: ""
        val epgId = id?.toString() ?: ""
        return Program(epgId, period, projectId, programId, seasonId)
    }
}
