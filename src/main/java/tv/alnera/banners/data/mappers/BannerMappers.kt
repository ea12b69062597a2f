/*
 * Turns the banner DTOs from the server into the domain banners the screens show. An info banner's
 * media_type picks the image or the video model, and its type decides which link the button gets.
 * An ad slot's banner always becomes a video banner that carries its channel id. Both paths turn
 * the server's type name into a BannerType through toBannerType, and both read a non-zero tapArea
 * as a clickable banner area.
 */
package tv.alnera.banners.data.mappers

import tv.alnera.banners.data.dto.adsInternalVideoBanner.AdsInternalBannerDto
import tv.alnera.banners.data.dto.infoBanner.InfoImageVideoBannerDto
import tv.alnera.banners.domain.model.BannerType
import tv.alnera.banners.domain.model.InfoBannerResult
import tv.alnera.banners.domain.model.InfoImageBanner
import tv.alnera.banners.domain.model.InfoVideoBanner

/**
 * Compared ignoring case, so "VIDEO" also selects a video banner.
 */
private const val MEDIA_TYPE_VIDEO = "video"

/**
 * The server's type name ("subscription", "internal_url", ...) as a BannerType; an unknown one gives null.
 */
internal fun String?.toBannerType(): BannerType? =
    BannerType.entries.firstOrNull { it.name.equals(this, ignoreCase = true) }

/**
 * A banner whose media_type is "video" becomes a video banner, any other an image banner. An
 * INTERNAL_URL banner opens its internal_url.
 */
internal fun InfoImageVideoBannerDto.toInfoBannerResult(): InfoBannerResult {
    // An unknown or missing type name gives null; the banner is still built, with no type.
    val bannerType = type.toBannerType()
    // Only INTERNAL_URL takes internalUrl; every other type, null included, takes url.
    val link = if (bannerType == BannerType.INTERNAL_URL) internalUrl else url
    return if (mediaType.equals(MEDIA_TYPE_VIDEO, ignoreCase = true)) {
        // Both models read the same imageOrVideo fields, which here are the videos. A tapArea of 0
        // leaves the area unclickable; any other value, negative too, makes it clickable.
        InfoBannerResult.Video(
            InfoVideoBanner(
                id = id,
                description = description,
                title = title,
                videoVertical = imageOrVideoVertical,
                videoHorizontal = imageOrVideoHorizontal,
                buttonText = buttonText,
                additionalText = additionalText,
                showTime = showTime,
                nonSkippable = nonSkippable,
                type = bannerType,
                packId = packId,
                url = link,
                enableClickOnTheArea = tapArea != 0,
            )
        )
    } else {
        // Any media type other than video, compared ignoring case, lands here.
        InfoBannerResult.Image(
            InfoImageBanner(
                id = id,
                description = description,
                title = title,
                imageVertical = imageOrVideoVertical,
                imageHorizontal = imageOrVideoHorizontal,
                buttonText = buttonText,
                additionalText = additionalText,
                showTime = showTime,
                nonSkippable = nonSkippable,
                type = bannerType,
                packId = packId,
                url = link,
                enableClickOnTheArea = tapArea != 0,
            )
        )
    }
}

/**
 * An ad slot's banner is always shown as a video banner.
 */
internal fun AdsInternalBannerDto.toInfoVideoBanner(): InfoVideoBanner =
    InfoVideoBanner(
        id = id.toString(),
        description = description,
        title = title,
        videoVertical = contentVertical,
        videoHorizontal = contentHorizontal,
        buttonText = buttonText,
        additionalText = additionalText,
        showTime = showTime,
        nonSkippable = nonSkippable,
        type = type.toBannerType(),
        packId = packId,
        url = url,
        channelId = channelId,
        enableClickOnTheArea = tapArea != 0,
    )
