package ru.alnera.ads.models.adsdata

/**
 * What every ad block has: its id and url, the SDK code and type, whether it may be cached, its
 * place in the order, and the AppLovin key when the SDK needs one.
 */
open class AdsBlock(
    open val id: String,
    open val url: String,
    open val code: String,
    open val typeSdk: String,
    open val typeIdentity: String,
    open val enableCache: Boolean,
    open val sort: Int,
    open val applovinSdkKey: String?
)
