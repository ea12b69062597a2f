package alnera.ru.ctv.ui.fragments.kinolenta

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.domain.config.ConfigRepository
import alnera.ru.domain.models.config.PackData
import alnera.ru.mathlibrary.TLoader
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * What the app's screens of the series mini app read from the app: its theme, the subscription
 * billing reports (null while there is none) and the pack that the subscription offer sells (the
 * first of the client settings).
 */
abstract class KinolentaHostViewModel(
    private val context: Context,
    billing: Billing,
    configRepository: ConfigRepository,
) : ViewModel() {

    /** A TV keeps its own theme; elsewhere the user may have the theme follow the system. */
    fun isAdaptiveTheme(tvMode: Boolean): Boolean = !tvMode && TLoader.getAdaptiveTheme(context)

    fun isLightTheme(): Boolean = TLoader.getTheme(context)

    val themeFlow: StateFlow<Boolean> = MutableStateFlow(isLightTheme()).asStateFlow()

    val externalSubscription: StateFlow<ExternalSubscriptionData?> =
        MutableStateFlow(if (billing.isHaveSubscription()) ExternalSubscriptionData.Active("") else null).asStateFlow()

    val packData: StateFlow<PackData?> = configRepository.getPacksDataFlow()
        .map { it.firstOrNull() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
