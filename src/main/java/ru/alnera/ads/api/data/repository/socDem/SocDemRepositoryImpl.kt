/*
 * Keeps per-channel socdem data fresh and serves it from local storage. onChannelChange stores the
 * first parser and the channel. On a real channel switch it asks the remote source for data when
 * the local record is missing, expired or flagged for recheck. forceUpdate runs on an IO coroutine
 * and re-requests only for the current channel with the recheck flag set, and only after an epgId
 * has been recorded since the last switch. getSocDem only reads the local source. All three
 * methods share the three mutable fields, and forceUpdate reads them from a background thread.
 */
package ru.alnera.ads.api.data.repository.socDem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.alnera.ads.api.data.models.SocDem
import ru.alnera.ads.api.data.models.parsers.valvoro.DataForSocDemParser
import ru.alnera.ads.api.data.models.utils.Utils
import ru.alnera.ads.api.domain.repository.SocDemRepository
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.AdsTuning

private const val TAG = "ads_soc_dem_repository"

internal class SocDemRepositoryImpl(
    private val socDemRemoteSource: SocDemRemoteSource,
    private val socDemLocalSource: SocDemLocalSource
) : SocDemRepository {

    private var currentChannelId: Int? = null
    private var currentEpgId: Long? = null // разрешен рекачек и сейчас играет epgId
    private var dataForSocDem: DataForSocDemParser? = null // мы запрашиваем данные для сод-дема из этой переменной

    override suspend fun onChannelChange(dataForSocDem: List<DataForSocDemParser>, channelId: Int?) {
        // Only the first parser counts; with an empty list and a non-null channel the method
        // returns at the next check without changing state.
        val parser = dataForSocDem.firstOrNull()

        // Leaving the channel list clears the channel and parser but leaves currentEpgId as it
        // was.
        if (channelId == null) {
            currentChannelId = null
            this.dataForSocDem = null
            AdsLogger.d(TAG, "exitToChannelList currentChannelId = null")
            return
        }

        // The same parser on the same channel changes nothing; a new channel that shares the
        // current parser goes on to the channel comparison below.
        if (parser == null || parser == this.dataForSocDem && currentChannelId == channelId) {
            return
        }

        // The parser is replaced even when the channel is unchanged, so a new parser for the same
        // channel is stored and the method then returns without a request.
        this.dataForSocDem = parser
        AdsLogger.d(TAG, "onChannelChange currentChannelId = $currentChannelId, channelId = $channelId, " +
                "url = ${this.dataForSocDem?.socApiUrl}")

        if (currentChannelId == channelId) return

        currentChannelId = channelId
        // With the epgId cleared, the next matching forceUpdate only records its epgId and does
        // not request.
        currentEpgId = null

        val localSocDem = socDemLocalSource.getSocDemForChannel(channelId)

        // нет локальных данных, они устарели или требуется перепроверка при смене канала
        if (localSocDem == null ||
            Utils.isSocDemOutOfDate(localSocDem.expiryDateInMill) ||
            localSocDem.recheckOnChannelChange
        ) {
            requestSocDem()
        }
    }

    override fun forceUpdate(channelId: Int, epgId: Long) {
        CoroutineScope(Dispatchers.IO).launch {
            currentChannelId ?: return@launch
            if (channelId != currentChannelId) return@launch

            // A null flag counts as false, so nothing happens.
            if (socDemLocalSource.getRecheckFlagForChannel(currentChannelId!!) == true) {
                // For example, after a switch to channel 5, forceUpdate(5, 100) only stores 100
                // and forceUpdate(5, 101) requests. currentEpgId stays set, so every later
                // matching call requests too.
                if (currentEpgId != null) {
                    AdsLogger.d(TAG, "forceUpdate currentChannelId = $currentChannelId, url = ${dataForSocDem?.socApiUrl}")
                    requestSocDem()

                } else {
                    currentEpgId = epgId
                }
            }
        }
    }

    override suspend fun getSocDem(channelId: Int): SocDem? {
        AdsLogger.d(TAG, "getSocDem getChannelId = $channelId")

        return socDemLocalSource.getSocDemForChannel(channelId)
    }

    private fun requestSocDem() {
        // Both a channel and a parser are required; without either there is nothing to request.
        val channelId = currentChannelId ?: return
        val dataForSocDem = this.dataForSocDem ?: return

        // A muted valvoro skips the remote request, and getSocDem keeps serving local data.
        if (!AdsTuning.isMuteValvoro()) {
            socDemRemoteSource.requestSocDem(dataForSocDem, channelId)
        }
    }
}
