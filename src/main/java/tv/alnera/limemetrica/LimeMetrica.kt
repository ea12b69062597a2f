package tv.alnera.limemetrica

import com.yandex.metrica.YandexMetrica
import tv.alnera.limemetrica.base.ConnectPoint
import tv.alnera.limemetrica.base.EpgSource
import tv.alnera.limemetrica.base.ShowEpgState
import tv.alnera.limemetrica.common.MetricaMethods

/**
 * The app's metrics: every event goes to the metrics SDK (AppMetrica) with its attributes. The
 * nested objects build the events of their area.
 */
object LimeMetrica {

    @JvmStatic
    fun reportEvent(eventName: String, map: Map<String, Any?>) {
        YandexMetrica.reportEvent(eventName, HashMap(map))
    }

    object EpgEvents {
        /**
         * The programme guide of channelId was shown at source, in the given state; positions are
         * the list positions it was shown at.
         */
        @JvmStatic
        fun reportEpg(
            source: EpgSource,
            state: ShowEpgState,
            positions: List<Int>,
            channelId: Int,
            channelName: String,
            isTv: Boolean,
        ) {
            reportEvent(
                BasePlayerEventsResources.epgEventNameLime,
                mapOf(
                    MetricaStringsKt.sourceName to source.value,
                    BaseApplicationEventsResources.epgProgramName to state.value,
                    MetricaStringsKt.channelSourceName to "$channelName ($channelId)",
                    MetricaStringsKt.epgListName to positions.joinToString(","),
                    MetricaStringsKt.platformName to MetricaMethods.getPlatform(isTv, null),
                )
            )
        }
    }

    object ConnectEvents {
        /**
         * A connection of the app to host (address ip) at point succeeded or failed; the attribute named after the point holds "OK" or the error (errorClientName when none
         * was given).
         */
        @JvmStatic
        fun sendConnect(point: ConnectPoint, isSuccess: Boolean, host: String, ip: String, error: String?) {
            reportEvent(
                BaseConnectEventsResources.connectName,
                mapOf(
                    point.value to if (isSuccess) BaseConnectEventsResources.connectOk else error ?: BaseConnectEventsResources.errorClientName,
                    "host" to host,
                    "ip" to ip,
                )
            )
        }
    }
}
