/*
 * Hosts the mini app's FeedScreen in a ComposeView. An episode click pushes the episodes fragment
 * onto the back stack. A process-wide flag, set by markLastEpisodeWatched and cleared once the
 * feed reports it handled, tells the feed to move on to the next title.
 */
package alnera.ru.ctv.ui.fragments.kinolenta.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import alnera.ru.ctv.R
import alnera.ru.ctv.ui.fragments.kinolenta.episodes.KinolentaEpisodesFragment
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.ui.screens.feed.FeedScreen
import dagger.hilt.android.AndroidEntryPoint

/**
 * The feed tab of the app: the mini app's feed; a title opens in the app's episodes screen. Back
 * from a title's last episode watched there, the feed moves on to the next title.
 */
@AndroidEntryPoint
class KinolentaFeedFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Each click replaces whatever fills fragment_container and adds the change to the
                // back stack, so back returns to the feed. commitAllowingStateLoss also commits
                // after state is saved, where the change may then be lost.
                FeedScreen(
                    onEpisodeClick = { titleId, episodeNumber, showEpisodes ->
                        parentFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, KinolentaEpisodesFragment.newInstance(titleId, showEpisodes, StartWatchEvent.Source.Feed, episodeNumber))
                            .addToBackStack(null)
                            .commitAllowingStateLoss()
                    },
                    onSearchClick = {},
                    fromLastEpisode = lastEpisodeWatched.value,
                    onLastEpisodeHandled = { lastEpisodeWatched.value = false },
                )
            }
        }

    companion object {
        /**
         * Lives in the companion, so it outlives this fragment and its views, and it can be set
         * while the feed is off screen. It is Compose state, so setting it recomposes a feed that
         * is shown.
         */
        private val lastEpisodeWatched = mutableStateOf(false)

        fun markLastEpisodeWatched() {
            lastEpisodeWatched.value = true
        }
    }
}
