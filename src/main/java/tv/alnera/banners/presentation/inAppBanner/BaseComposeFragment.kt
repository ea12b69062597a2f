package tv.alnera.banners.presentation.inAppBanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.flow.Flow
import tv.alnera.banners.presentation.theme.BannerColors
import tv.alnera.banners.presentation.theme.BannerTheme
import tv.alnera.banners.presentation.theme.BannerThemeMode

/**
 * A fragment whose view is the composable Content(), in the banners' theme. Its theme members are
 * injected by the host app, as InfoBannerActivity's are.
 */
internal abstract class BaseComposeFragment : Fragment() {

    @Inject @Named("BannerThemeMode") lateinit var themeMode: Flow<BannerThemeMode>
    @Inject lateinit var bannerColors: BannerColors

    private var backCallback: OnBackPressedCallback? = null

    @Composable
    abstract fun Content()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val currentThemeMode by themeMode.collectAsState(initial = BannerThemeMode.System)
                BannerTheme(bannerColors = bannerColors, themeMode = currentThemeMode) {
                    this@BaseComposeFragment.Content()
                }
            }
        }

    /**
     * Takes this fragment off the screen by popping the back stack entry that added it.
     */
    fun popBackStack() {
        if (isAdded && !parentFragmentManager.isStateSaved) parentFragmentManager.popBackStack()
    }

    /**
     * Back presses go to action while the view lives; a new call replaces the previous action.
     */
    fun onBackPress(action: () -> Unit) {
        backCallback?.remove()
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = action()
        }.also { requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }
    }
}
