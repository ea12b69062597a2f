package com.ralvofen.kinolenta.analytics

import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent

/** Where each episode's watch started, so that its end is reported with the same source. */
class WatchSourceDictionary {
    private val sources = mutableMapOf<Pair<Int, Int>, StartWatchEvent.Source>()

    fun putSource(titleId: Int, episodeNumber: Int, source: StartWatchEvent.Source) {
        sources[titleId to episodeNumber] = source
    }

    fun getSource(titleId: Int, episodeNumber: Int): StartWatchEvent.Source? = sources[titleId to episodeNumber]
}
