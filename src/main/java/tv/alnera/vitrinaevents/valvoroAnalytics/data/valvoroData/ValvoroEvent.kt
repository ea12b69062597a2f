/*
 * Builds an event URL from a template by replacing {{NAME}} placeholders with fields of the held
 * ValvoroData. generateUrl pairs each placeholder pattern with its value and passes every non-null
 * value through decode so it is fully unescaped. It then URL-encodes each value once and
 * substitutes it. A final pass deletes any placeholder still left, so the returned URL has no
 * {{...}} token made of letters, digits and underscores.
 */
package tv.alnera.vitrinaevents.valvoroAnalytics.data.valvoroData

import android.net.Uri
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ValvoroEvent(
    private val valvoroData: ValvoroData
) {

    fun generateUrl(eventUrl: String): String {
        var url = eventUrl

        // Keys are regex sources with escaped braces and are matched case-insensitively, so
        // {{sid}} is filled like {{SID}}. The closing braces in each pattern keep {{DRM}} from
        // matching {{DRM_SYSTEM_NAME}}. EVENT_TS and STREAM_TS truncate milliseconds to whole
        // seconds, so 1700000000999 becomes 1700000000.
        val valvoroFields = mapOf(
            "\\{\\{SID\\}\\}" to valvoroData.sid,
            "\\{\\{UID\\}\\}" to valvoroData.uid,
            "\\{\\{LOCATION\\}\\}" to valvoroData.location,
            "\\{\\{DOMAIN\\}\\}" to valvoroData.domain,
            "\\{\\{MODE\\}\\}" to valvoroData.mode,
            "\\{\\{DRM\\}\\}" to valvoroData.drm,
            "\\{\\{DRM_SYSTEM_NAME\\}\\}" to valvoroData.drmSystemName,
            "\\{\\{BITRATE\\}\\}" to valvoroData.bitrate,
            "\\{\\{EVENT_TS\\}\\}" to valvoroData.eventTsMs.toDuration(DurationUnit.MILLISECONDS)
                .inWholeSeconds,
            "\\{\\{EVENT_TS_MSEC\\}\\}" to valvoroData.eventTsMs,
            "\\{\\{CLIENT_TIME_ZONE_OFFSET\\}\\}" to valvoroData.clientTimeZoneOffset,
            "\\{\\{DEVICE_TYPE\\}\\}" to valvoroData.deviceType,
            "\\{\\{DEVICE_VENDOR\\}\\}" to valvoroData.deviceVendor,
            "\\{\\{DEVICE_MODEL\\}\\}" to valvoroData.deviceModel,
            "\\{\\{USER_BROWSER\\}\\}" to valvoroData.userBrowser,
            "\\{\\{USER_BROWSER_VER\\}\\}" to valvoroData.userBrowserVer,
            "\\{\\{USER_BROWSER_VER_MAJOR\\}\\}" to valvoroData.userBrowserVerMajor,
            "\\{\\{USER_BROWSER_VER_MINOR\\}\\}" to valvoroData.userBrowserVerMinor,
            "\\{\\{USER_OS_NAME\\}\\}" to valvoroData.userOs,
            "\\{\\{USER_OS_VER_MAJOR\\}\\}" to valvoroData.userOsVerMajor,
            "\\{\\{USER_OS_VER_MINOR\\}\\}" to valvoroData.userOsVerMinor,

            "\\{\\{STREAM_TS\\}\\}" to valvoroData.streamTsMs.toDuration(DurationUnit.MILLISECONDS)
                .inWholeSeconds,
            "\\{\\{STREAM_TS_MSEC\\}\\}" to valvoroData.streamTsMs,

            "\\{\\{APPLICATION_ID\\}\\}" to valvoroData.applicationId,
            "\\{\\{USER_REGION_ISO3166_2\\}\\}" to valvoroData.userRegionISO3166_2,
            "\\{\\{CONTENT_SEC\\}\\}" to valvoroData.contentSec,
            "\\{\\{ERROR_TITLE\\}\\}" to valvoroData.errorTitle,
            "\\{\\{ERROR_ADV\\}\\}" to valvoroData.errorAdv,

            "\\{\\{BUFFERING_SEC\\}\\}" to valvoroData.bufferingSec,
            "\\{\\{BUFFERING_COUNT\\}\\}" to valvoroData.bufferingCount,
            "\\{\\{CLIENT_AD_SEC\\}\\}" to valvoroData.clientAdSec,
            "\\{\\{AD_POSITION\\}\\}" to valvoroData.adPosition,
            "\\{\\{INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC\\}\\}" to valvoroData.initBeforeStreamOrAdRequestMsec,
            "\\{\\{STREAM_OR_AD_INITIAL_BUFFERING_MSEC\\}\\}" to valvoroData.streamOrAdInitialBufferingMsec,
            "\\{\\{IS_SUBTITLES_MODE\\}\\}" to valvoroData.isSubtitlesMode,
            "\\{\\{IS_FULLSCREEN_MODE\\}\\}" to valvoroData.isFullscreenMode,
            "\\{\\{IS_MUTED\\}\\}" to valvoroData.isMuted,

            "\\{\\{PAUSE_SEC\\}\\}" to valvoroData.pauseSec,
            "\\{\\{IS_WEB_PLAYER\\}\\}" to valvoroData.isWebPlayer,
            "\\{\\{PRODUCT\\}\\}" to valvoroData.product,
            "\\{\\{CREATIVE_NUM\\}\\}" to valvoroData.creativeNum,
            "\\{\\{AD_REQUEST_NUM\\}\\}" to valvoroData.adRequestNum,
            "\\{\\{AD_CREATIVE_BANNER_ID\\}\\}" to valvoroData.adCreativeBannerId,
            "\\{\\{CREATIVE_SRC_URL\\}\\}" to valvoroData.creativeSrcUrl,
            "\\{\\{CREATIVE_SRC_TYPE\\}\\}" to valvoroData.creativeSrcType,
            "\\{\\{VAST_URL\\}\\}" to valvoroData.vastUrl,
            "\\{\\{IS_NOBANNER\\}\\}" to valvoroData.isNoBanner,

            "\\{\\{SOC_DEM_URL\\}\\}" to valvoroData.socDemUrl,
            "\\{\\{SOCDEM_RESULT\\}\\}" to valvoroData.socDemResult,
            "\\{\\{AD_TRACKING_URL\\}\\}" to valvoroData.adTrackingUrl,
            "\\{\\{AD_TRACKING_FAILED_HTTP_STATUS\\}\\}" to valvoroData.adTrackingFailedHttpStatus,
            "\\{\\{AD_TRACKING_FAILED_ERROR_COUNT\\}\\}" to valvoroData.adTrackingFailedErrorCount,
            "\\{\\{ERID\\}\\}" to valvoroData.erid,

            "\\{\\{IS_AD_POD\\}\\}" to valvoroData.isAdPod,
            "\\{\\{AD_MARKUP_BEGIN_TS_MSEC\\}\\}" to valvoroData.adMarkupBeginTsMsec
        )

        // Null fields stay null here and become empty text below. Other values are decoded first,
        // so an already escaped "a%2520b" reduces to "a b" and is then encoded once as "a%20b".
        valvoroFields
            .mapValues { it.value?.let(::decode) }
            .forEach {
            val oldStr = it.key.toRegex(RegexOption.IGNORE_CASE)
            // Uri.encode escapes braces, '$' and '\', so an inserted value cannot form a new
            // placeholder for later patterns or the final pass, and Regex.replace cannot read it
            // as a group reference.
            val newStr = Uri.encode(it.value ?: "")

            url = url.replace(oldStr, newStr)
        }

        val lastStepRegex = "\\{\\{[A-Za-z0-9_]*\\}\\}".toRegex()
        // Removes placeholders that have no entry in the map, so "x={{FOO}}" becomes "x=".
        // Placeholders whose names contain other characters are left as they are.
        url = lastStepRegex.replace(url, "")

        return url
    }

    // Decodes repeatedly until the value no longer changes
    private fun decode(value: Any): String {
        // Any value type is first reduced to its toString text, so 1500L gives "1500" and true
        // gives "true".
        var string: String = value.toString()
        while (true) {
            val decoded = try {
                Uri.decode(string)
            } catch (e: IllegalArgumentException) {
                // If a decode step throws IllegalArgumentException, the text from the last
                // successful step is returned, so that exception never leaves this method.
                return string
            }
            // The loop ends at a fixed point: text with no percent escapes, such as "a b", decodes
            // to itself.
            if (decoded == string) return decoded
            string = decoded
        }
    }
}
