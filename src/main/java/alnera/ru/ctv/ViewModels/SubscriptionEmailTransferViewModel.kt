/*
 * Loads subscription packs from the config use case into observable LiveData, and forwards email,
 * priority and transfer-device requests to the config use case and billing. Call init to start
 * loading packs; until packs arrive, packs holds an empty list. Call destroy when the screen is
 * done, to drop the pack subscription and close the billing connection for the given service.
 */
package alnera.ru.ctv.ViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.ui.languages.LanguagesList
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.utils.LogD

import tv.alnera.androidbillingmodule.service.EnumPaymentService
import tv.alnera.androidbillingmodule.service.TransferDeviceListData

class SubscriptionEmailTransferViewModel (
    private val configUseCase: ConfigUseCase,
    private val billing: Billing,
    private val languageUseCase: LanguageUseCase) : ViewModel() {

    private val disposable = CompositeDisposable()
    /**
     * Starts as an empty list, so observers get a non-null value before any packs are delivered.
     */
    private val mutablePacks = MutableLiveData<List<PackData>>(emptyList())
    val packs: LiveData<List<PackData>> get() = mutablePacks

    fun init() {
        LogD.d("subscription", "SubscriptionEmailTransferViewModel init")
        // Both scheduler calls use the IO scheduler, so the success callback runs off the main
        // thread, which is why postValue is used below rather than setting the value directly.
        val packsData = configUseCase.getPacksData()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())

        // Each call to init adds another subscription, so calling it twice loads and posts the
        // packs twice.
        val disposablePacks = packsData.subscribe({ packs ->
            LogD.d("subscription", "SubscriptionEmailTransferViewModel packs: ${packs.firstOrNull()?.packId}")
            mutablePacks.postValue(packs)
        }, {
            // Errors while loading packs are ignored
        })

        disposable.add(disposablePacks)
    }

    fun getSubscriptionTransferDeviceList(
        service: EnumPaymentService,
        sku: List<String>,
        email: String,
        listener: (TransferDeviceListData) -> Unit
    ) {
        billing.getSubscriptionTransferDeviceList(service, sku, email) { listener(it) }
    }

    fun setSubscriptionEmail(email: String) = configUseCase.setSubscriptionEmail(email)
    fun getSubscriptionEmail() = configUseCase.getSubscriptionEmail()
    fun setMobilePriority(isMobile: Boolean) = configUseCase.setMobilePriority(isMobile)
    /**
     * clear disposes the pack subscription but, unlike dispose, leaves the composite usable, so a
     * later init can still add to it.
     */
    fun destroy(service: EnumPaymentService) {
        disposable.clear()
        billing.disableConnection(service)
        System.gc()
    }

    /**
     * Compares ISO names only, so any language whose isoName equals that of LanguagesList.RUSSIAN
     * counts as Russian.
     */
    fun isRussianLanguage(): Boolean {
        return languageUseCase.getLanguage().isoName == LanguagesList.RUSSIAN.isoName
    }

}
