/*
 * Each route pattern is defined once here, and createRoute builds the matching concrete route, so
 * placeholders and arguments stay in one place.
 */
package com.ralvofen.kinolenta.ui.screens

import android.net.Uri
import com.ralvofen.kinolenta.domain.models.titles.GenreData

/** The routes of the mini app's navigation graph (MiniAppNavigation). */
sealed class Screen(val route: String) {
    data object MainScreen : Screen("main_screen")

    data object FeedScreen : Screen("feed_screen")

    data object BookmarksScreen : Screen("bookmarks_screen")

    data object SearchScreen : Screen("search_screen/{query}") {
        /**
         * Uri.encode keeps a query with slashes or spaces inside one path segment.
         */
        fun createRoute(query: String) = "search_screen/${Uri.encode(query)}"
    }

    data object CollectionContentScreen : Screen("content_details/{collectionId}/{title}/{is_carousel}/{isHistory}") {
        fun createRoute(id: Int, title: String, isCarousel: Boolean, isHistory: Boolean) =
            "content_details/$id/${Uri.encode(title)}/$isCarousel/$isHistory"
    }

    /** episode_number -1: the title's first episode. */
    data object EpisodesScreen : Screen("episodes/{contentId}/{show_episodes}/{episode_number}") {
        /**
         * A null episode number becomes -1, so createRoute(7) gives episodes/7/false/-1.
         */
        fun createRoute(id: Int, showEpisodes: Boolean = false, episodeNumber: Int? = null) =
            "episodes/$id/$showEpisodes/${episodeNumber ?: -1}"
    }

    data object GenreContentScreen : Screen("genre/{genre_id}/{genre_title}") {
        fun createRoute(genre: GenreData) = "genre/${genre.id}/${Uri.encode(genre.title)}"
    }
}
