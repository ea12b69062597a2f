package com.ralvofen.kinolenta.domain.models.titles

/**
 * A title (a series). Episodes up to availableEpisodesCount are free (with a trailer, the trailer is
 * episode 0 and counts among them); the last paidEpisodesCount episodes are paid. History entries
 * carry the last watched episode and the time watched in it.
 */
data class TitleData(
    val id: Int,
    val title: String,
    val description: String = "",
    val releaseYear: String? = null,
    val searchAlias: String = "",
    val poster: String? = null,
    val episodesCount: Int = 0,
    /** The trailer, when hasTrailer. */
    val videoUrl: String? = null,
    val lastEpisodeNumber: Int? = null,
    val genres: List<GenreData> = emptyList(),
    val isFavorite: Boolean = false,
    val availableEpisodesCount: Int = 0,
    val hasTrailer: Boolean = false,
    val seasonNumber: Int = 1,
    val paidEpisodesCount: Int = 0,
    val watchTimeSec: Int? = null,
    val lastEpisodeDurationSec: Int? = null,
    val ageLimit: Int = 0,
    val hasFriendsWhoWatched: Boolean = false,
    /** Only with a subscription: no episode of it is sold one by one. */
    val isSubscriptionOnly: Boolean = false,
    /** The advertising marking shown once over the player. */
    val marking: String? = null,
)
