/*
 * Builds a placeholder internal-video FullScreenBlock for a given slot type.
 */
package ru.alnera.ads.models.adsdata

object MockInternalVideoFullScreenBlock {
    /**
     * Creates a new instance per call, yet two calls with the same slot type are equal, since
     * equals ignores volumeLevel and compares only fixed fields here; unset fields keep
     * FullScreenBlock defaults, such as a zero preroll interval and LIME type.
     */
    fun get(showSlotType: AdsSlotType) = FullScreenBlock(
        id = "",
        url = "",
        code = "",
        typeSdk = "internal_video",
        typeIdentity = "internal_video",
        enableCache = false,
        sort = 0,
        applovinSdkKey = null,
        isSendToMonitoring = false,
        adOwner = AdOwner.LIME,
        slotType = showSlotType,
        volumeLevel = 0.7f
    )
}
