package tv.alnera.banners.domain

import javax.inject.Inject
import javax.inject.Singleton

import tv.alnera.banners.domain.model.InfoVideoBanner

/**
 * Video banners of the ad slots, kept under the slot's key until a screen shows them once.
 */
@Singleton
class AdsInternalStore @Inject constructor() {

    private val banners = HashMap<String, InfoVideoBanner>()

    @Synchronized
    fun put(key: String, banner: InfoVideoBanner) {
        banners[key] = banner
    }

    @Synchronized
    fun consume(key: String): InfoVideoBanner? = banners.remove(key)
}
