package com.ralvofen.kinolenta.domain.models

/** A link to the service's page in a social network. */
data class SocialData(
    val title: String,
    val url: String,
)
