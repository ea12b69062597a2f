/*
 * Reads and deletes a channel's cached socio-demographic data, which is split between two DAOs: a
 * main record and a list of age/sex rows.
 */
package ru.alnera.ads.api.data.repository.socDem

import ru.alnera.ads.api.data.database.AdsDatabase
import ru.alnera.ads.api.data.models.SocDem
import ru.alnera.ads.api.data.models.mappers.toSocDem

internal class SocDemLocalSource(
    private val adsDataBase: AdsDatabase,
) {

    suspend fun getExpiryDateForChannel(channelId: Int): Long? = adsDataBase.socDemDao().getExpiryDateForChannel(channelId = channelId)

    suspend fun getRecheckFlagForChannel(channelId: Int): Boolean? = adsDataBase.socDemDao().getRecheckFlagForChannel(channelId = channelId)

    suspend fun getSocDemForChannel(channelId: Int): SocDem? {
        val ageSex = adsDataBase.socioDemographicsDao().getSocioDemographicsForChannel(channelId)

        // The result is non-null only when both the age/sex rows and the main record exist. If
        // either is missing, the channel counts as having no data.
        return if (ageSex.isNotEmpty()) {
            val socDemEntity = adsDataBase.socDemDao().getSocDemForChannel(channelId) ?: return null
            socDemEntity.toSocDem(ageSex)
        } else null
    }

    /**
     * Clears both tables for this channel, one after the other.
     */
    suspend fun deleteSocDemForChannel(channelId: Int) {
        adsDataBase.socDemDao().clear(channelId = channelId)
        adsDataBase.socioDemographicsDao().clear(channelId = channelId)
    }
}
