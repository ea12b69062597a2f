/*
 * Contract that SocDemRepositoryImpl implements: report channel changes with their parsers,
 * trigger a recheck tied to an epgId, and read stored data per channel.
 */
package ru.alnera.ads.api.domain.repository

import ru.alnera.ads.api.data.models.SocDem
import ru.alnera.ads.api.data.models.parsers.valvoro.DataForSocDemParser

internal interface SocDemRepository {

    suspend fun onChannelChange(dataForSocDem: List<DataForSocDemParser>, channelId: Int?)

    fun forceUpdate(channelId: Int, epgId: Long)

    suspend fun getSocDem(channelId: Int): SocDem?
}
