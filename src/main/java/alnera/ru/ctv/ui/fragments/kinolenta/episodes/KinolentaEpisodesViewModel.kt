package alnera.ru.ctv.ui.fragments.kinolenta.episodes

import android.content.Context
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.ui.fragments.kinolenta.KinolentaHostViewModel
import alnera.ru.domain.config.ConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** A title's episodes in the app's own screen. */
@HiltViewModel
class KinolentaEpisodesViewModel @Inject constructor(
    @ApplicationContext context: Context,
    billing: Billing,
    configRepository: ConfigRepository,
) : KinolentaHostViewModel(context, billing, configRepository)
