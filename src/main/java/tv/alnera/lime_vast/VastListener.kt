package tv.alnera.lime_vast

import tv.alnera.lime_vast.data.VastResult

/**
 * What LimeVast reports of one request: the HTTP outcome first (success or error), then what the
 * answer held: an in-line ad, a wrapper to follow, no ad, or no readable VAST.
 */
interface VastListener {
    fun onSuccessResponse()

    fun onErrorResponse(error: String)

    fun onVastInitComplete(vastResult: VastResult)

    fun onVastInitError(error: String)

    fun onVastNoBanner(error: String)

    fun onWrapperFound(adTagUrl: String?)
}
