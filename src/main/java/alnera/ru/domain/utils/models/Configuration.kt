package alnera.ru.domain.utils.models

/**
 * What the app's requests and reports say about it: its User-Agent and whether it runs on a TV.
 */
data class Configuration(
    val userAgent: String,
    val isTvMode: Boolean,
)
