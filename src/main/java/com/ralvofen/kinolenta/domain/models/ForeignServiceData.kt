package com.ralvofen.kinolenta.domain.models

/** The app the mini app runs in: its name and store page, used in shared links. */
data class ForeignServiceData(
    val appName: String,
    val storeUrl: String,
)
