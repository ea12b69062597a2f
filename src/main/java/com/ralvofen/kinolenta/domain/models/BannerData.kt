package com.ralvofen.kinolenta.domain.models

/** A banner of the profile: the main one or the referral one. */
data class BannerData(
    val id: Int,
    val title: String,
    val text: String,
    val url: String?,
)
