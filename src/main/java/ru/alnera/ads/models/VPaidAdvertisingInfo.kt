/*
 * Immutable value for optional advertiser info, show value and token, each null by default.
 */
package ru.alnera.ads.models

data class VPaidAdvertisingInfo(
    val advertiserInfo: String? = null,
    val show: Int? = null,
    val token: String? = null
)
