package ru.alnera.ads.models.tvisData

/**
 * One interactive overlay (TVIS) of a channel: its id, the page url and the product it belongs to.
 */
data class TvisBlock(
    val tvisId: Int,
    val tvisUrl: String,
    val product: String
)
