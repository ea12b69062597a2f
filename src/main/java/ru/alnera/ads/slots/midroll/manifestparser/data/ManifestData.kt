package ru.alnera.ads.slots.midroll.manifestparser.data

/**
 * The player's current manifest (an HlsManifest or DashManifest) and its position in ms.
 */
internal data class ManifestData(
    val manifest: Any,
    val playerPosition: Long
)
