package com.ralvofen.kinolenta.domain.models.ads

/** An ad session that unlocks an episode: the ad to show and how many are still to be watched. */
data class AdsStartData(
    val adSessionId: String,
    val blockName: String,
    val adUnitId: String,
    val adsLeft: Int,
)
