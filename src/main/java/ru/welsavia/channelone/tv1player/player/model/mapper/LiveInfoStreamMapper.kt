/*
 * Turns the raw live-stream config, session and advert responses into one LiveStreamInfo for the
 * player. map checks its required inputs and builds the HLS, MPDP and MPD URL lists through
 * helpers that branch on ApiFormat. It fails if all three lists come out empty. Session tokens are
 * added by createUrlWithToken, while advert lists and time deltas are copied with defaults so none
 * of them is null in the result.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.ApiFormat
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.util.Loggi

object LiveInfoStreamMapper {

    @JvmStatic
    fun map(
        apiFormat: ApiFormat?,
        session: LiveStreamSession?,
        liveStreamList: LiveStreamList?,
        advertStream: AdvertStream?
    ): LiveStreamInfo {
        // Both checks throw before any list is built, so a missing format or stream list never
        // reaches the helpers; session and advertStream may be null.
        apiFormat ?: throw StreamFormatInfoException(ErrorCodeType.API0DE,"Unknown api format")
        liveStreamList ?: throw StreamFormatInfoException(ErrorCodeType.API1EM,"Empty live stream list")

        // A null session, or a session with a null value, gives a null token, and
        // createUrlWithToken then leaves URLs without the s parameter.
        val sessionValue = session?.session

        // Each helper returns an empty list for any format other than CHANNEL_ONE or CTC, so such
        // a format always ends in EmptyUrlsQueueException.
        val hlsPlayList = processHlsPlayList(apiFormat, liveStreamList, sessionValue)
        val mpdpPlayList = processMpdpPlayList(apiFormat, liveStreamList, sessionValue)
        val mpdPlayList = processMpdPlayList(apiFormat, liveStreamList, sessionValue)
        // Only list size is checked, so a list holding only empty strings (from null entries)
        // counts as present and passes.
        if (hlsPlayList.isNullOrEmpty()
            && mpdpPlayList.isNullOrEmpty()
            && mpdPlayList.isNullOrEmpty()) {
            throw EmptyUrlsQueueException("Config is have no stream url")
        }

        val geo = liveStreamList.geo ?: ""
        val country = liveStreamList.country ?: ""
        val preRollUrlList = processPreRollUrl(advertStream)
        val midRollUrlList = processMidRollUrl(advertStream)
        val pauseRollUrlList = processPauseRollUrl(advertStream)
        // Null deltas become 0 and others are scaled by 1000, so a hlsTimeStampDelta of 5 becomes
        // 5000.
        val hlsTimeStampDelta = liveStreamList.hlsTimeStampDelta?.times(1000L) ?: 0L
        val dashTimeStampDelta = liveStreamList.dashTimeStampDelta?.times(1000L) ?: 0L
        val clientTimezoneDelta = liveStreamList.clientTimezoneDelta?.times(1000L) ?: 0L
        val streamInfo = LiveStreamInfo(
            country = country,
            geo = geo,
            hlsPlayList = hlsPlayList,
            mpdPlayList = mpdPlayList,
            mpdpPlayList = mpdpPlayList,
            preRollUrlList = preRollUrlList,
            pauseRollUrlList = pauseRollUrlList,
            midRollUrlList = midRollUrlList,
            hlsDelta = hlsTimeStampDelta,
            dashDelta = dashTimeStampDelta,
            timezoneDelta = clientTimezoneDelta
        )
        // The whole built info, URLs with their tokens included, is written at warning level.
        Loggi.w(streamInfo.toString())
        return streamInfo

    }

    /**
     * CHANNEL_ONE takes one hls URL per item and CTC takes the top-level hls list; both get the
     * session token. A null item yields an empty string rather than being skipped.
     */
    private fun processHlsPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        session: String?
    ): MutableList<String> {
        val hlsPlaylist = mutableListOf<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val chInfoList = liveStreamList.items?.toList() ?: mutableListOf()
                for (chInfo in chInfoList) {
                    hlsPlaylist.add(createUrlWithToken(chInfo?.hls, session))
                }
            }
            ApiFormat.CTC -> {
                val hlsNullableList = liveStreamList.hls ?: mutableListOf()
                val hlsWithSession = applySession(hlsNullableList, session)
                hlsPlaylist.addAll(hlsWithSession)
            }
            else -> {
                /* nothing to do */
            }
        }
        return hlsPlaylist
    }

    /**
     * For CTC the mpdp URLs are copied as they are, with no token, and null entries become empty
     * strings; CHANNEL_ONE items get the token as for HLS.
     */
    private fun processMpdpPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        session: String?
    ): MutableList<String> {
        val playlist = mutableListOf<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val chInfoList = liveStreamList.items?.toList() ?: mutableListOf()
                for (chInfo in chInfoList) {
                    playlist.add(createUrlWithToken(chInfo?.mpdp, session))
                }
            }
            ApiFormat.CTC -> {
                val pdUrls = liveStreamList.mpdp ?: mutableListOf()
                for (pdUrl in pdUrls) {
                    val validPdUrl = pdUrl ?: ""
                    playlist.add(validPdUrl)
                }
            }
            else -> {}
        }
        return playlist
    }

    /**
     * Same branching as the MPDP list, reading mpd instead: tokens are added only for CHANNEL_ONE
     * items, and CTC entries are copied with null turned into an empty string.
     */
    private fun processMpdPlayList(
        apiFormat: ApiFormat,
        liveStreamList: LiveStreamList,
        session: String?
    ): MutableList<String> {
        val playlist = mutableListOf<String>()
        when (apiFormat) {
            ApiFormat.CHANNEL_ONE -> {
                val chInfoList = liveStreamList.items?.toList() ?: mutableListOf()
                for (chInfo in chInfoList) {
                    playlist.add(createUrlWithToken(chInfo?.mpd, session))
                }
            }
            ApiFormat.CTC -> {
                val priorities = liveStreamList.mpd ?: mutableListOf()
                for (priority in priorities) {
                    val validPriority = priority ?: ""
                    playlist.add(validPriority)
                }
            }
            else -> {}
        }
        return playlist
    }

    /**
     * A null list gives an empty result; each entry, null or not, yields exactly one output
     * string, so positions are kept.
     */
    private fun applySession(urls: List<String?>?, session: String?): MutableList<String> {
        val urlsWithSession = mutableListOf<String>()
        urls?.forEach {
            val urlWithSession = createUrlWithToken(it, session)
            urlsWithSession.add(urlWithSession)
        }
        return urlsWithSession
    }

    private fun createUrlWithToken(url: String?, token: String?): String {
        if (token.isNullOrEmpty()) {
            Loggi.w("SESSION", "Hls session value is null or empty")
            return url ?: ""
        }
        if (url.isNullOrEmpty()) {
            return ""
        }
        return if (url.contains("?")) "$url&s=$token" else "$url?s=$token"
    }

    /**
     * The three advert helpers each fall back to a new empty list when the advert body, its adList
     * or that roll list is null.
     */
    private fun processPreRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.preRollUrl ?: ArrayList(0)
    }

    private fun processPauseRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.pauseRollUrl ?: ArrayList(0)
    }

    private fun processMidRollUrl(streamBody: AdvertStream?): List<String> {
        return streamBody?.adList?.midRollUrl ?: ArrayList(0)
    }

}
