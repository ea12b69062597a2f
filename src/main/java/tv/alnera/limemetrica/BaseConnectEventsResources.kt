/*
 * Holds compile-time string labels for connection metric events: the connect event name, its OK
 * result, and source names such as stream, playlist, billing markets and error origins. The values
 * are inlined at each use site.
 */
package tv.alnera.limemetrica

object BaseConnectEventsResources {

    const val connectName = "Connect"
    const val connectOk = "OK"

    const val streamName = "stream"
    const val channelName = "channel"
    const val clientSettingsName = "client-settings"
    const val playlistName = "playlist"
    const val errorBackendName = "error-backend"
    const val errorClientName = "error-client"
    const val errorFrontendName = "error-frontend"
    const val googleBillingName = "google"
    const val huaweiBillingName = "huawei"
    const val epgName = "epg"
    const val bannerName = "banner"
    const val billingName = "billing"


}
