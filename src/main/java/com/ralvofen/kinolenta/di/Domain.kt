package com.ralvofen.kinolenta.di

/** The host of the mini app's API, e.g. "api.example" (the base URL is https://{url}/). */
data class Domain(val url: String)

/** The host that receives the player's RUM events. */
data class RUMDomain(val url: String)
