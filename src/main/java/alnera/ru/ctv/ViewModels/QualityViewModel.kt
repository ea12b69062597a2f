/*
 * Loads the subscription packs once, at construction, on the io scheduler. It publishes the
 * channels of all packs, flattened into one list, through channelsWithPremiumQuality. The
 * subscription state and trigger completion are passed straight through to billing and the presets
 * repository. destroy() clears the pending load.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.Trigger
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.config.PacksChannelData

/**
 * The quality list's data: the channels whose premium quality a subscription pack gives, and
 * whether the user is subscribed.
 */
class QualityViewModel(
    configUseCase: ConfigUseCase,
    private val billing: Billing,
    private val presetsRepository: PresetsRepository,
) : ViewModel() {
    private val disposable = CompositeDisposable()
    private val mutableChannels = MutableLiveData<List<PacksChannelData>>()
    val channelsWithPremiumQuality: LiveData<List<PacksChannelData>> = mutableChannels

    /**
     * postValue is used because the result arrives on an io thread. Errors are swallowed, so on
     * failure the LiveData simply never gets a value.
     */
    init {
        disposable.add(
            configUseCase.getPacksData().subscribeOn(Schedulers.io())
                .subscribe({ packs -> mutableChannels.postValue(packs.flatMap { it.channels }) }, {}),
        )
    }

    /** What billing reports. */
    val isHaveSubscription: Boolean
        get() = billing.isHaveSubscription()

    fun completeTrigger(trigger: Trigger) = presetsRepository.completeTrigger(trigger)

    fun destroy() = disposable.clear()
}
