package tv.alnera.hbb.vast

import tv.alnera.lime_vast.data.VastResult

/**
 * The overlay player's side of VastScanner: the player's timestamp for the URL, each new scan, and
 * the outcome (an ad, or null when none was found; or no banner).
 */
interface ScannerListener {
    fun getFts(): Long

    fun onRequest()

    fun vastDetected(vastResult: VastResult?, isTvis: Boolean)

    fun vastNoBanner()
}
