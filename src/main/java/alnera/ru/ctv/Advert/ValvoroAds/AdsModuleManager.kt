package alnera.ru.ctv.Advert.ValvoroAds

/**
 * The partner's ads module (its ads and programmes), as the player's programme guide holds it.
 */
typealias AdsModuleManager = tv.alnera.adsmodule.AdsModule
