/*
 * Loads the profile's two banners; each is null when absent.
 */
package com.ralvofen.kinolenta.domain.repositories

import com.ralvofen.kinolenta.domain.models.BannerData

interface BannersRepository {
    suspend fun getBanner(): BannerData?

    suspend fun getMiniBanner(): BannerData?
}
