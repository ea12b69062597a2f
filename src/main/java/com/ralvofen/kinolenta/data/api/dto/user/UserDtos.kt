/*
 * Declares the JSON shapes for the auth token, profile, subscriptions, banners and ad sessions,
 * with mappers into domain models. Where the domain model takes a non-null string, an optional
 * string becomes empty.
 */
package com.ralvofen.kinolenta.data.api.dto.user

import com.ralvofen.kinolenta.domain.models.BannerData
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.domain.models.UserData
import com.ralvofen.kinolenta.domain.models.ads.AdsStartData
import com.squareup.moshi.Json

data class TokenDto(@Json(name = "token") val token: String)

/**
 * A plain list wrapper with no next page. The services use it for categories, search hints and
 * subscriptions.
 */
data class ItemsDto<T>(@Json(name = "items") val items: List<T>)

/**
 * balance and hasSubscription are not carried into UserData; the repositories read them straight
 * from this DTO.
 */
data class ProfileDto(
    @Json(name = "app_user_id") val appUserId: Int,
    @Json(name = "is_guest") val isGuest: Boolean,
    @Json(name = "is_editor") val isEditor: Boolean?,
    @Json(name = "is_blocked") val isBlocked: Boolean?,
    @Json(name = "country") val country: String?,
    @Json(name = "device_uid") val deviceUid: String?,
    @Json(name = "provider") val provider: String?,
    @Json(name = "email") val email: String?,
    @Json(name = "phone") val phone: Long?,
    @Json(name = "day_update") val dayUpdate: String?,
    @Json(name = "balance") val balance: Int,
    @Json(name = "has_subscription") val hasSubscription: Boolean,
)

data class SubscriptionDto(
    @Json(name = "id") val id: String,
    @Json(name = "title") val title: String,
    @Json(name = "price") val price: String,
    @Json(name = "period_days") val periodDays: Int,
)

data class BannerDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String,
    @Json(name = "text") val text: String?,
    @Json(name = "url") val url: String?,
)

/**
 * The same shape answers both the start and the complete call of an ad session.
 */
data class AdsStartDto(
    @Json(name = "ad_session_id") val adSessionId: String,
    @Json(name = "block_name") val blockName: String,
    @Json(name = "ad_unit_id") val adUnitId: String,
    @Json(name = "ads_left") val adsLeft: Int,
)

/**
 * isAuth is the inverse of isGuest, so a guest session counts as not signed in. A missing
 * isBlocked or isEditor becomes false.
 */
fun ProfileDto.mapToUserData() = UserData(
    dayUpdate = dayUpdate.orEmpty(),
    isAuth = !isGuest,
    phone = phone,
    isBlocked = isBlocked == true,
    email = email.orEmpty(),
    appUserId = appUserId,
    isGuest = isGuest,
    isEditor = isEditor == true,
    country = country,
    deviceUid = deviceUid,
    providerName = provider,
)

fun SubscriptionDto.mapToSubscriptionData() = SubscriptionData(id, title, price, periodDays)

fun BannerDto.mapToBannerData() = BannerData(id, title, text.orEmpty(), url)

fun AdsStartDto.mapToAdsStartData() = AdsStartData(adSessionId, blockName, adUnitId, adsLeft)
