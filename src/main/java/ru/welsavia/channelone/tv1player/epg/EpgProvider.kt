/*
 * Requests the programme guide asynchronously on construction and stores the mapped Program list
 * in epg. Until a successful response arrives, epg stays null and getCurrentProgram returns the
 * empty program. The pending call is kept so that cancelActiveCall can stop it, and it is cleared
 * when either callback runs.
 */
package ru.welsavia.channelone.tv1player.epg

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.Loggi

class EpgProvider(
        url: String,
        private val epgApiListener: EpgApiListener
) {
    var epg: List<Program>? = null
    private var activeCallback: Call<EpgResponse>? = null

    init {
        initEpg(url)
    }

    private fun initEpg(url: String) {
        // An empty url sends no request, so epg stays null and the listener is never told.
        if (url.isEmpty()) return
        val api = RetrofitSimpleClient
                .client
                .create(EpgApi::class.java)
        activeCallback = api.getEpg(url)
        activeCallback!!.enqueue(object : Callback<EpgResponse> {
            override fun onResponse(call: Call<EpgResponse>, response: Response<EpgResponse>) {
                activeCallback = null
                val epgResponse = response.body()
                // If programmes is null, the response counts as empty even when the status is
                // successful, and the listener gets the url.
                if (response.isSuccessful && epgResponse != null && epgResponse.programmes != null) {
                    this@EpgProvider.epg = EpgMapper.map(epgResponse)
                } else {
                    Loggi.w("Epg response is empty")
                    epgApiListener.onEpgApiError("Epg response is empty", url)
                }
            }

            override fun onFailure(call: Call<EpgResponse>, t: Throwable) {
                activeCallback = null
                Loggi.w("Epg is unavailable", t)
                epgApiListener.onEpgApiError("Epg is unavailable", url)
            }
        })
    }

    fun getCurrentProgram(timeStamp: Long): Program {
        return try {
            // Both bounds are strict, so a program running from 100 to 200 matches 150 but not 100
            // or 200. When nothing matches, first throws, and the catch below handles it.
            epg?.first { it.period.startTime < timeStamp && it.period.engTime > timeStamp }
                    ?: Program.emptyProgram()
        } catch (e: NoSuchElementException) {
            Program.emptyProgram()
        }
    }

    fun cancelActiveCall() {
        activeCallback?.cancel()
    }
}
