package alnera.ru.ctv.ui.fragments.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import alnera.ru.domain.PresetsRepository
import alnera.ru.mathlibrary.TLoader

/**
 * The settings the settings screens read: whether the theme follows the system, and the e-mail of
 * the subscription.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val presetsRepository: PresetsRepository,
) : ViewModel() {

    /** A TV keeps its own theme; elsewhere the user may have the theme follow the system. */
    fun isAdaptiveTheme(tvMode: Boolean): Boolean = !tvMode && TLoader.getAdaptiveTheme(context)

    fun getSubscriptionEmail(): String? = presetsRepository.getSubscriptionEmail()
}
