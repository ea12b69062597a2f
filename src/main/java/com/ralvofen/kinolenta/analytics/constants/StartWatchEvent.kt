package com.ralvofen.kinolenta.analytics.constants

import java.io.Serializable

/** The start of an episode's playback, and where the user came to it from. */
object StartWatchEvent {
    const val NAME = "start_watch"

    /** Put in Bundles and SavedStateHandles, hence Serializable; key is its analytics name. */
    sealed class Source(val key: String) : Serializable {
        data object Main : Source("main")
        data object Feed : Source("feed")
        data object Search : Source("search")
        data object DeepLink : Source("deeplink")
        data object AutoPlayNextEpisode : Source("autoplay_next_episode")
        data object CarouselDetails : Source("carousel_details")
        data object ContinueWatching : Source("continue_watching")
        data class Genre(val name: String, val id: Int) : Source("genre")
        data class CollectionDetails(val name: String, val id: Int) : Source("collection_details")

        /** A source the host names itself; it is sent as {"named": metrica}. */
        data class Named(val metrica: String) : Source("named")
    }
}
