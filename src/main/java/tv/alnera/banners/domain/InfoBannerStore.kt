package tv.alnera.banners.domain

import javax.inject.Inject
import javax.inject.Singleton

import tv.alnera.banners.domain.model.InfoBannerResult

/**
 * Holds the info banner of the session until a screen shows it: consume() hands it out once.
 */
@Singleton
class InfoBannerStore @Inject constructor() {

    @Volatile
    private var banner: InfoBannerResult? = null

    @Synchronized
    fun put(result: InfoBannerResult?) {
        banner = result
    }

    @Synchronized
    fun consume(): InfoBannerResult? = banner.also { banner = null }
}
