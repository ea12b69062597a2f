package ru.welsavia.channelone.tv1player.api.model

/**
 * Where restrictions (blackouts) are read, what to play during one (empty: nothing, show the
 * default message) and how often to read them, in milliseconds.
 */
data class RestrictionsApiInfo(
    val restrictionsApiUrl: String,
    val restrictionsApiUrls: List<String>,
    val restrictionsReplacementUrl: String,
    val restrictionsRefreshPeriod: Long
) {
    val isValid: Boolean
        get() = restrictionsApiUrl.isNotEmpty() || restrictionsApiUrls.any { it.isNotEmpty() }
}
