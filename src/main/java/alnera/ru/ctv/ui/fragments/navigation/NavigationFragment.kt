/*
 * Hosts a Compose bottom tab bar above a child container, swaps a screen into that container for
 * each tab, and routes push and deep-link intents to a tab, a Kinolenta screen or the sidebar.
 * With splitPlayer set and tvMode off, tabs are child-fragment back-stack entries named after the
 * tab. In every other case only the Channels sidebar is shown, and Kinolenta content opens as a
 * KinolentaAppFragment in the activity's fragment manager. showTab and the back-stack listener
 * keep currentTab and selectedTabState equal, and the sidebar is created once and reused.
 */
package alnera.ru.ctv.ui.fragments.navigation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import dagger.hilt.android.AndroidEntryPoint
import alnera.ru.ctv.Billing.ui.SubscriptionFragment
import alnera.ru.ctv.Constants.Enums.BottomBarEvent
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter
import alnera.ru.ctv.databinding.FragmentNavigationBinding
import alnera.ru.ctv.ui.ads.AdsManager
import alnera.ru.ctv.ui.fragments.epg.EpgChannelsFragment
import alnera.ru.ctv.ui.fragments.kinolenta.app.KinolentaAppFragment
import alnera.ru.ctv.ui.fragments.kinolenta.episodes.KinolentaEpisodesFragment
import alnera.ru.ctv.ui.fragments.kinolenta.feed.KinolentaFeedFragment
import alnera.ru.ctv.ui.fragments.kinolenta.series.KinolentaSeriesFragment
import alnera.ru.ctv.ui.fragments.sidebar.SidebarFragment
import alnera.ru.ctv.ui.kit.compose.AppTheme
import alnera.ru.ctv.ui.more.MoreFragment

@AndroidEntryPoint
class NavigationFragment : HiltFragment<FragmentNavigationBinding>() {

    private val viewModel by viewModels<NavigationViewModel>()

    /**
     * Called only when the sidebar fragment is first created, so the owner can keep a reference to
     * it.
     */
    var listener: NavigationFragmentListener? = null

    /**
     * Created lazily the first time the Channels tab is shown and reused after that, so the
     * sidebar keeps its state across tab switches.
     */
    private var sidebarFragment: SidebarFragment? = null

    /**
     * Read by the Compose bar to highlight a tab; every write to currentTab in this class also
     * writes this value.
     */
    private val selectedTabState = mutableStateOf(NavTab.Channels)

    private var currentTab: NavTab = NavTab.Channels

    private var splitPlayer = false

    /**
     * Gets the tab being left each time selectTab changes tabs.
     */
    private val tabBackStack = ArrayDeque<NavTab>()

    override val isAdaptiveTheme: Boolean
        get() = viewModel.isAdaptiveTheme(tvMode)

    override val isLightTheme: Boolean
        get() = viewModel.isLightTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments mean false, which selects the mode without a bottom bar.
        splitPlayer = arguments?.getBoolean(SPLIT_PLAYER, false) ?: false
        savedInstanceState?.getString(CURRENT_TAB)?.let {
            // valueOf throws for an unknown name; the stored string comes from
            // onSaveInstanceState, so it is always a NavTab constant name.
            currentTab = NavTab.valueOf(it)
            selectedTabState.value = currentTab
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(CURRENT_TAB, currentTab.name)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In TV mode or without the split player, the Compose bar and the back-stack listener are
        // never set up, and only the Channels sidebar is shown.
        if (tvMode || !splitPlayer) {
            showTab(NavTab.Channels)
            return
        }

        // Keep the selected bottom bar tab in sync with the top of the child back stack
        childFragmentManager.addOnBackStackChangedListener {
            // showFragment names each entry after its tab, so the top entry's name tells which tab
            // is visible after a pop. For example, pressing back from a Series entry that sits on
            // a Channels entry selects Channels.
            val count = childFragmentManager.backStackEntryCount
            if (count > 0) {
                val name = childFragmentManager.getBackStackEntryAt(count - 1).name
                // Entries with a null name or a name that is not a NavTab are skipped, and the
                // current selection is kept.
                val tab = name?.let { runCatching { NavTab.valueOf(it) }.getOrNull() }
                if (tab != null) {
                    currentTab = tab
                    selectedTabState.value = tab
                }
            }
        }

        binding.composeView.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The list order is the order of the bar; only the Channels icon depends on the
                // language setting.
                val tabs: List<NavigationTab> = buildList {
                    add(NavigationTab(getString(R.string.bottom_bar_tv),
                        if (viewModel.isRussianLanguage) R.drawable.bottom_bar_ic_tv else R.drawable.bottom_bar_ic_en, NavTab.Channels))
                    add(NavigationTab(getString(R.string.bottom_bar_series), R.drawable.bottom_bar_ic_movies, NavTab.Series))
                    add(NavigationTab(getString(R.string.bottom_bar_lenta), R.drawable.bottom_bar_ic_lenta, NavTab.Lenta))
                    add(NavigationTab(getString(R.string.bottom_bar_premium), R.drawable.bottom_bar_ic_premium, NavTab.Premium))
                    add(NavigationTab(getString(R.string.bottom_bar_settings), R.drawable.bottom_bar_ic_settings, NavTab.Settings))
                }

                AppTheme(viewModel.themeFlow) {
                    NavigationTabsContent(
                        tabs = tabs,
                        fragment = this@NavigationFragment,
                        selectedTabState = selectedTabState
                    )
                }
            }
        }

        // The container is empty only on first creation; after recreation, the restored child
        // fragment and the saved currentTab are kept.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            showTab(NavTab.Channels)
        }
    }

    /**
     * Does nothing when the tab is already current; otherwise it records the previous tab, reports
     * the bottom-bar event, then shows the tab.
     */
    fun selectTab(tab: NavTab, isPush: Boolean = false) {
        if (tab != currentTab) {
            tabBackStack.addLast(currentTab)

            val event = when (tab) {
                NavTab.Channels -> BottomBarEvent.CHANNELS
                NavTab.Settings -> BottomBarEvent.MORE
                NavTab.Series -> BottomBarEvent.SERIES
                NavTab.Lenta -> BottomBarEvent.FEED
                NavTab.Premium -> BottomBarEvent.PREMIUM
            }
            ApplicationStatisticsReporter.sendBottomBarEvent(event, tvMode)

            showTab(tab, isPush)
        }
    }

    private fun showTab(tab: NavTab, isPush: Boolean = false) {
        currentTab = tab
        selectedTabState.value = tab

        // Leaving Channels shows the bar, forces ads to be released and removes every
        // EpgChannelsFragment from the activity's manager.
        if (tab != NavTab.Channels) {
            setBottomBarVisible(true)
            // Throws ClassCastException if the host activity does not implement AdsManager.
            val activity = requireActivity() as AdsManager
            activity.forceAdsRelease()
            requireActivity().supportFragmentManager.fragments
                .filterIsInstance<EpgChannelsFragment>()
                .forEach {
                    requireActivity()
                        .supportFragmentManager
                        .beginTransaction()
                        .remove(it)
                        .commitAllowingStateLoss()
                }
        }

        val fragment: Fragment = when (tab) {
            NavTab.Channels -> {
                if (sidebarFragment == null) {
                    // The flag is false only for the split player outside TV mode. For example,
                    // splitPlayer = true and tvMode = false give false, and every other
                    // combination gives true.
                    sidebarFragment = SidebarFragment.newInstance(!(splitPlayer && !tvMode))
                    listener?.onSidebarFragmentUpdated(sidebarFragment!!)
                }
                sidebarFragment!!
            }
            // These tabs get a fresh instance on each call, but showFragment discards it when an
            // entry for the tab already exists.
            NavTab.Series -> KinolentaSeriesFragment()
            NavTab.Lenta -> KinolentaFeedFragment()
            NavTab.Settings -> MoreFragment()
            NavTab.Premium -> {
                // isPush picks the source recorded for the purchase dialog; it is reported before
                // the subscription screen is created.
                val where = if (isPush) {
                    AdsPurchaiseReporter.WhereUserDid.Push
                } else {
                    AdsPurchaiseReporter.WhereUserDid.TabBar
                }
                AdsPurchaiseReporter.openDialogPurchase(
                    where,
                    "5.0.7",
                    tvMode
                )
                SubscriptionFragment.newInstance(where, false)
            }
        }
        showFragment(fragment, tab.name)
    }

    private fun showFragment(fragment: Fragment, tabName: String) {
        // Pops back to the newest entry with this name and keeps that entry, so the existing
        // screen returns and the new fragment is dropped. For example, with the stack Channels,
        // Series, Lenta, selecting Series pops Lenta.
        if (childFragmentManager.popBackStackImmediate(tabName, 0)) return

        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(tabName)
            .commitAllowingStateLoss()
    }

    /**
     * Without the split player, "series" and "lenta" open the Kinolenta app screen instead of a
     * tab. "premium" and "more" still go through selectTab, and any other name is ignored.
     */
    fun switchToTab(tabName: String) {
        if (!splitPlayer) {
            val startScreen = when (tabName) {
                "series" -> KinolentaAppFragment.StartScreen.SERIES
                "lenta" -> KinolentaAppFragment.StartScreen.FEED
                else -> null
            }
            if (startScreen != null) {
                getOrOpenKinolentaApp(startScreen)
                return
            }
        }

        val tab = when (tabName) {
            "series" -> NavTab.Series
            "lenta" -> NavTab.Lenta
            "premium" -> NavTab.Premium
            "more" -> NavTab.Settings
            else -> return
        }
        // isPush = true makes a Premium switch report Push as its source rather than TabBar.
        selectTab(tab, isPush = true)
    }

    /**
     * Works on the activity's fragment manager, so this entry has no name and the child back-stack
     * listener does not see it.
     */
    fun openKinolentaContent(titleId: Int) {
        if (currentTab != NavTab.Series) {
            showTab(NavTab.Series)
        }
        if (requireActivity().supportFragmentManager.fragments
                .filterIsInstance<KinolentaEpisodesFragment>()
                .isNotEmpty()
        ) {
            // Pops the activity's top entry, whichever it is; the pop is queued before the replace
            // below, so it runs first.
            requireActivity().supportFragmentManager.popBackStack()
        }
        val fragment = KinolentaEpisodesFragment.newInstance(
            titleId,
            false,
            StartWatchEvent.Source.DeepLink,
        )
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    fun handlePushIntent(intent: Intent?) {
        if (splitPlayer) {
            handlePushIntentSplitPlayer(intent)
        } else {
            handlePushIntentDefault(intent)
        }
    }

    private fun handlePushIntentSplitPlayer(intent: Intent?) {
        // A URI path such as /tab/premium gives ["tab", "premium"]; a null intent or a missing URI
        // falls into the else branch.
        val pathSegments = intent?.data?.pathSegments
        when (pathSegments?.firstOrNull()) {
            "tab" -> {
                val tabName = pathSegments.getOrNull(1) ?: return
                switchToTab(tabName)
            }
            "kinolenta" -> {
                // A missing or non-numeric id ends handling with no action.
                val titleId = pathSegments.getOrNull(1)?.toIntOrNull() ?: return
                openKinolentaContent(titleId)
            }
            else -> {
                // showTab creates the sidebar if it is missing, so the intent can be forwarded to
                // it afterwards.
                if (currentTab != NavTab.Channels) {
                    showTab(NavTab.Channels)
                }
                sidebarFragment?.onNewIntent(intent)
            }
        }
    }

    private fun handlePushIntentDefault(intent: Intent?) {
        val pathSegments = intent?.data?.pathSegments
        when (pathSegments?.firstOrNull()) {
            "tab" -> {
                // An unknown or missing second segment returns without opening anything.
                val startScreen = when (pathSegments.getOrNull(1)) {
                    "series" -> KinolentaAppFragment.StartScreen.SERIES
                    "lenta" -> KinolentaAppFragment.StartScreen.FEED
                    else -> return
                }
                getOrOpenKinolentaApp(startScreen)
            }
            "kinolenta" -> {
                val titleId = pathSegments.getOrNull(1)?.toIntOrNull() ?: return
                // A title id opens the app on the SERIES screen and then the episodes for that
                // title.
                getOrOpenKinolentaApp(KinolentaAppFragment.StartScreen.SERIES, titleId)
            }
            else -> {
                // The view stays where it is; if the sidebar was never created, the intent is
                // dropped.
                sidebarFragment?.onNewIntent(intent)
            }
        }
    }

    /**
     * Reuses the first KinolentaAppFragment found in the activity's manager. If a title id is
     * given, it opens that title; otherwise it switches to the tab of the start screen. If none
     * exists, it replaces the container with a new instance and calls openEpisode on it right
     * after the transaction is queued.
     */
    private fun getOrOpenKinolentaApp(
        startScreen: KinolentaAppFragment.StartScreen,
        titleId: Int? = null,
    ) {
        val fragmentManager = requireActivity().supportFragmentManager
        val existing = fragmentManager.fragments.filterIsInstance<KinolentaAppFragment>().firstOrNull()
        if (existing != null) {
            if (titleId != null) {
                existing.openEpisode(titleId)
            } else {
                existing.switchTab(startScreen.tab)
            }
        } else {
            val fragment = KinolentaAppFragment.newInstance(startScreen)
            fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
            if (titleId != null) {
                fragment.openEpisode(titleId)
            }
        }
    }

    fun setBottomBarVisible(isVisible: Boolean) {
        // GONE also removes the bar's space from the layout.
        binding.composeView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    interface NavigationFragmentListener {
        fun onSidebarFragmentUpdated(sidebarFragment: SidebarFragment)
    }

    companion object {
        private const val SPLIT_PLAYER = "split_player"
        private const val CURRENT_TAB = "current_tab"
        @JvmStatic
        fun newInstance(splitPlayer: Boolean): NavigationFragment {
            return NavigationFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(SPLIT_PLAYER, splitPlayer)
                }
            }
        }
    }
}
