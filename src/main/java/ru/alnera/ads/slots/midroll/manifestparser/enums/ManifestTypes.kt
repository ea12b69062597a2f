/*
 * Kinds of player manifest: HLS, DASH, or UNSUPPORTED.
 */
package ru.alnera.ads.slots.midroll.manifestparser.enums

enum class ManifestTypes {
    HLS_MANIFEST,
    DASH_MANIFEST,
    UNSUPPORTED
}
