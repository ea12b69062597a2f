/*
 * Declares the JSON shapes the API sends for titles, episodes, genres, categories, collections and
 * feed entries, which Moshi reads by their @Json names. The extension functions at the end turn
 * each shape into its domain model. Nullable fields are keys the server may omit or send as null.
 * Most mappers replace them with defaults: empty strings, false, zero or one. Poster, release
 * year, trailer URL, watch times and marking pass through as null.
 */
package com.ralvofen.kinolenta.data.api.dto.titles

import com.ralvofen.kinolenta.domain.models.categories.CategoryData
import com.ralvofen.kinolenta.domain.models.titles.CollectionData
import com.ralvofen.kinolenta.domain.models.titles.EpisodeData
import com.ralvofen.kinolenta.domain.models.titles.GenreData
import com.ralvofen.kinolenta.domain.models.titles.NextTitleData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.squareup.moshi.Json

/** One page of a list as the API sends it. */
data class PaginatedDto<T>(
    @Json(name = "items") val items: List<T>,
    @Json(name = "next_page") val nextPage: Int?,
)

data class GenreDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String,
)

/**
 * Only id, title, episodesCount and availableEpisodesCount are non-null. With the reflective
 * Kotlin adapter, a missing or null value for any of them fails the parse of the whole response,
 * not just this title.
 */
data class TitleDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "release_year") val releaseYear: String?,
    @Json(name = "search_alias") val searchAlias: String?,
    @Json(name = "poster") val poster: String?,
    @Json(name = "episodes_count") val episodesCount: Int,
    @Json(name = "trailer_url") val trailerUrl: String?,
    @Json(name = "last_episode_number") val lastEpisodeNumber: Int?,
    @Json(name = "genres") val genres: List<GenreDto>?,
    @Json(name = "is_favorite") val isFavorite: Boolean?,
    @Json(name = "available_episodes_count") val availableEpisodesCount: Int,
    @Json(name = "has_trailer") val hasTrailer: Boolean?,
    @Json(name = "season_number") val seasonNumber: Int?,
    @Json(name = "paid_episodes_count") val paidEpisodesCount: Int?,
    @Json(name = "watch_time_sec") val watchTimeSec: Int?,
    @Json(name = "last_episode_duration_sec") val lastEpisodeDurationSec: Int?,
    @Json(name = "age_limit") val ageLimit: Int?,
    @Json(name = "subscription_only") val subscriptionOnly: Boolean?,
    @Json(name = "marking") val marking: String?,
)

/**
 * The mapper treats an episode as available only when the server says so and it also has a
 * non-null, non-empty stream URL. For example, is_available true with no stream_url maps to
 * isAvailable false. A null subtitles map gives null for both subtitle fields.
 */
data class EpisodeDto(
    @Json(name = "id") val id: Int,
    @Json(name = "episode_number") val episodeNumber: Int,
    @Json(name = "stream_url") val streamUrl: String?,
    @Json(name = "subtitles_list") val subtitlesList: Map<String, String>?,
    @Json(name = "is_liked") val isLiked: Boolean?,
    @Json(name = "price") val price: Int?,
    @Json(name = "is_available") val isAvailable: Boolean,
    @Json(name = "duration_sec") val durationSec: Int?,
)

data class CategoryDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String,
)

/**
 * titles is required, so a collection sent without it fails to parse. A missing has_more maps to
 * false.
 */
data class CollectionDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String,
    /** "carousel", "vertical" or "history". */
    @Json(name = "type") val type: String,
    @Json(name = "titles") val titles: List<TitleDto>,
    @Json(name = "has_more") val hasMore: Boolean?,
)

data class NextTitleDto(
    @Json(name = "title_id") val titleId: Int,
    @Json(name = "title") val title: String,
    @Json(name = "poster") val poster: String?,
    @Json(name = "episode_number") val episodeNumber: Int,
)

fun GenreDto.mapToGenreData() = GenreData(id, title)

/**
 * A missing season number becomes 1. A missing paid-episode count or age limit becomes 0. Each
 * optional flag becomes false unless the server sends an explicit true, because only true passes
 * `== true`. trailer_url is carried into videoUrl, and a missing genre list becomes an empty one.
 */
fun TitleDto.mapToTitleData() = TitleData(
    id = id,
    title = title,
    description = description.orEmpty(),
    releaseYear = releaseYear,
    searchAlias = searchAlias.orEmpty(),
    poster = poster,
    episodesCount = episodesCount,
    videoUrl = trailerUrl,
    lastEpisodeNumber = lastEpisodeNumber,
    genres = genres.orEmpty().map { it.mapToGenreData() },
    isFavorite = isFavorite == true,
    availableEpisodesCount = availableEpisodesCount,
    hasTrailer = hasTrailer == true,
    seasonNumber = seasonNumber ?: 1,
    paidEpisodesCount = paidEpisodesCount ?: 0,
    watchTimeSec = watchTimeSec,
    lastEpisodeDurationSec = lastEpisodeDurationSec,
    ageLimit = ageLimit ?: 0,
    isSubscriptionOnly = subscriptionOnly == true,
    marking = marking,
)

/** The first subtitle track stands as the single one for players that take one. */
fun EpisodeDto.mapToEpisodeData() = EpisodeData(
    id = id,
    episodeNumber = episodeNumber,
    streamUrl = streamUrl.orEmpty(),
    subtitles = subtitlesList?.values?.firstOrNull(),
    subtitlesList = subtitlesList,
    isLiked = isLiked == true,
    price = price ?: 0,
    isAvailable = isAvailable && !streamUrl.isNullOrEmpty(),
    durationSec = durationSec ?: 0,
)

fun CategoryDto.mapToCategoryData() = CategoryData(id, title)

/**
 * type is compared exactly. "carousel" sets isCarousel and "history" sets isHistory. Any other
 * value, including "vertical" or a different letter case, leaves both false.
 */
fun CollectionDto.mapToCollectionData() = CollectionData(
    id = id,
    title = title,
    isCarousel = type == "carousel",
    isHistory = type == "history",
    titles = titles.map { it.mapToTitleData() },
    hasMore = hasMore == true,
)

fun NextTitleDto.mapToNextTitleData() = NextTitleData(titleId, title, poster, episodeNumber)
