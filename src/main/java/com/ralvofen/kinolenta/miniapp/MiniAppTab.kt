package com.ralvofen.kinolenta.miniapp

import androidx.annotation.StringRes
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.screens.Screen

/** The mini app's tabs, each starting on its route; TV leaves for the host's channels. */
enum class MiniAppTab(val route: String, @StringRes val title: Int) {
    SERIES(Screen.MainScreen.route, R.string.tab_series),
    FEED(Screen.FeedScreen.route, R.string.tab_feed),
    BOOKMARKS(Screen.BookmarksScreen.route, R.string.tab_bookmarks),
    TV("tv", R.string.tab_tv),
}
