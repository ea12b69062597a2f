/*
 * Holds the tab the mini app screen shows, on top of the theme, subscription and pack state it
 * shares with the other mini app screens.
 */
package alnera.ru.ctv.ui.fragments.kinolenta.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.ui.fragments.kinolenta.KinolentaHostViewModel
import alnera.ru.domain.config.ConfigRepository
import com.ralvofen.kinolenta.miniapp.MiniAppTab
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The mini app's screen in the app: the tab it shows, from the fragment's start screen at first. */
@HiltViewModel
class KinolentaAppViewModel @Inject constructor(
    @ApplicationContext context: Context,
    billing: Billing,
    configRepository: ConfigRepository,
    savedStateHandle: SavedStateHandle,
) : KinolentaHostViewModel(context, billing, configRepository) {
    /**
     * Read once, when the view model is made. The StartScreen that the fragment saved under
     * START_SCREEN gives the tab, and a missing one falls back to SERIES. Later tab changes live
     * only in this Compose state, not in the SavedStateHandle.
     */
    val selectedTab: MutableState<MiniAppTab> = mutableStateOf(
        savedStateHandle.get<KinolentaAppFragment.StartScreen>(KinolentaAppFragment.START_SCREEN)?.tab ?: MiniAppTab.SERIES
    )
}
