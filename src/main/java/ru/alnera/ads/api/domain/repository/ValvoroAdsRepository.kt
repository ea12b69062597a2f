/*
 * Per-channel Valvoro ad source. The getters take no channel, so the channel comes from setChannel
 * together with the request interval and cache lifetime.
 */
package ru.alnera.ads.api.domain.repository

import ru.alnera.ads.api.data.models.parsers.valvoro.DataForSocDemParser
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.models.tvisData.TvisBlock
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType

internal interface ValvoroAdsRepository {

    /**
     * The ad getters may return null, while getDataForSocDem always returns a list.
     */
    suspend fun getAdsForChannel(): List<FullScreenBlock>?

    suspend fun getAdsMidrollForChannel(cueType: CueType?): List<FullScreenBlock>?

    suspend fun getTvisForChannel(): List<TvisBlock>?

    suspend fun getDataForSocDem(): List<DataForSocDemParser>

    fun setChannel(channelId: Int, channelTz: Int, intervalRequestValvoroAds: Int?, cacheValvoroLifeTime: Int?)

    fun dropAdsRepeatRequestTimer()
}
