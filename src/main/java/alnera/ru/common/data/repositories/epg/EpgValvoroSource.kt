/*
 * Fetches EPG data for a channel through AdsModule and republishes it as EPG entities in a state
 * flow. loadEpg registers this object as the module's callback and starts a load, unless one is
 * already running. The adsLoaded callback pulls the module's JSON array, parses it with Moshi into
 * EpgValvoroParser items and maps them to entities. Every callback, and dispose, clears the
 * loading flag so the next load can start.
 */
package alnera.ru.common.data.repositories.epg

import android.util.Log

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

import alnera.ru.common.data.api.dto.EpgValvoroParser
import alnera.ru.common.data.database.entities.epg.EpgEntity
import alnera.ru.common.data.utils.epg.mapToEpgEntity
import alnera.ru.common.domain.models.epg.QueueChannelData

import org.json.JSONArray

import tv.alnera.adsmodule.AdsModule
import tv.alnera.adsmodule.netwoking.AdsModuleCallback
import tv.alnera.adsmodule.netwoking.ResponseData

class EpgValvoroSource @Inject constructor(
    private val adsModule: AdsModule
) : AdsModuleCallback {

    /**
     * Blocks overlapping loads. It is set in loadEpg and cleared by every callback and by dispose.
     */
    private var loadingNow = false
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Starts empty, and each successful parse replaces the whole list.
     */
    private var epgList: MutableStateFlow<List<EpgEntity>> = MutableStateFlow(emptyList())

    /**
     * New collectors receive the latest list at once, because the backing flow is a StateFlow.
     */
    fun getValvoroEpg(): Flow<List<EpgEntity>> = epgList

    fun loadEpg(queueChannelData: QueueChannelData) {
        if (!loadingNow) {
            loadingNow = true
            // Removes this callback and then adds it again before each load.
            adsModule.removeCallback(this)
            adsModule.addAdsModuleCallback(this)
            adsModule.loadAds(queueChannelData.id.toInt(), queueChannelData.tz)
        }
    }

    fun dispose() {
        adsModule.clearData()
        loadingNow = false
    }

    fun updateCurrentEpgId(currentEpgId: Long) {
        adsModule.updateCurrentEpgId(currentEpgId)
    }

    /**
     * Parses using the channel id reported by the callback, not the one passed to loadEpg.
     */
    override fun adsLoaded(channelId: Int, channelTimeZone: Int) {
        loadingNow = false
        parseEpg(adsModule.getEpg(), channelId)
    }

    /**
     * A failed load keeps the previously published list.
     */
    override fun adsNotLoaded(channelId: Int, channelTimeZone: Int, errorData: ResponseData) {
        loadingNow = false
    }

    override fun adsError(channelId: Int, channelTimeZone: Int, error: String) {
        loadingNow = false
    }

    private fun parseEpg(epg: JSONArray, channelId: Int) {
        try {
            val parsed = parseList<EpgValvoroParser>(epg).mapToEpgEntity(channelId.toLong()).toMutableList()
            Log.e("AdsModule", "parsed epg list with ${parsed.size} size")
            epgList.value = parsed
        } catch (e: Exception) {
            // A malformed EPG leaves the current list unchanged
        }
    }

    /**
     * Turns the JSONArray back into a string for Moshi. A null result from fromJson becomes an
     * empty list.
     */
    @Throws(IOException::class)
    private inline fun <reified T> parseList(jsonArray: JSONArray): MutableList<T> {
        return (moshi.adapter<List<T>>(
            Types.newParameterizedType(List::class.java, T::class.java)
        ).fromJson(jsonArray.toString()) ?: emptyList()) as MutableList<T>
    }
}
