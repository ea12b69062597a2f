/*
 * Serves the subscription screen. init() loads the packs into packs, and billing supplies the
 * subscription state, purchases and cancellations. getInitedPaymentServiceLiveData chains billing
 * start, the subscription query and the state update, then yields one started service. Each policy
 * address is fetched per read and delivered as a SingleEvent. Every Rx subscription goes into one
 * CompositeDisposable that destroy() clears.
 */
package alnera.ru.ctv.ViewModels

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.Billing.mvvm.data.DataSubscribed
import alnera.ru.ctv.Billing.mvvm.data.LiveDataPurchase
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.ui.languages.LanguagesList
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.usecases.PoliciesUseCase
import alnera.ru.domain.utils.SingleEvent
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * The subscription screen's data: the payment service to sell through, the subscription state and
 * the packs, the policies' addresses; purchases and cancellations through billing.
 */
class SubscriptionViewModel(
    private val configUseCase: ConfigUseCase,
    private val billing: Billing,
    val isTvMode: Boolean,
    private val policiesUseCase: PoliciesUseCase,
    private val languageUseCase: LanguageUseCase,
) : ViewModel() {
    private val disposable = CompositeDisposable()
    private val mutablePacks = MutableLiveData<List<PackData>>()
    val packs: LiveData<List<PackData>> = mutablePacks

    /** The subscription state that billing reports. */
    val liveDataHasSubscribed: LiveData<DataSubscribed>
        get() = billing.getLiveDataHasSubscribed()

    /**
     * This is read from the language use case on every access, so it follows a language change
     * without a new view model.
     */
    val isRussianLanguage: Boolean
        get() = languageUseCase.getLanguage().isoName == LanguagesList.RUSSIAN.isoName

    fun init() {
        // Errors are ignored, so packs stays unset on failure. Calling init() again adds a second
        // subscription that posts the list again.
        disposable.add(configUseCase.getPacksData().subscribeOn(Schedulers.io()).subscribe({ mutablePacks.postValue(it) }, {}))
    }

    /**
     * Once billing has started and asked the started services for the user's subscriptions (which
     * sets the subscription state): the first started service, YooMoney before the stores; null when
     * none started.
     */
    fun getInitedPaymentServiceLiveData(activity: Activity): LiveData<EnumPaymentService?> =
        billing.getLiveDataInitBilling(activity).switchMap { dataInitBilling ->
            billing.getLiveDataSubscribed(dataInitBilling).map { subscribed ->
                billing.getLiveDataHasSubscribed(subscribed)
                // The previous line runs only for its effect, and its result is discarded. The
                // winner is the first EnumPaymentService constant, in declaration order, whose
                // entry in initServicesMap is true. A service that is missing from the map or
                // mapped to false is skipped. For example, if two services are true, the one
                // declared earlier is returned.
                EnumPaymentService.entries.firstOrNull { dataInitBilling.initServicesMap[it] == true }
            }
        }

    fun getLiveDataPurchase(service: EnumPaymentService): LiveDataPurchase = billing.getLiveDataPurchase(service)

    fun launchDisableSubscription(service: EnumPaymentService, pack: PackData) = billing.launchDisableSubscription(service, pack)

    fun buyPurchase(service: EnumPaymentService, sku: String, whereUserDid: AdsPurchaiseReporter.WhereUserDid) =
        billing.buyPurchase(service, sku, whereUserDid)

    fun toastError(message: String?) = billing.toastError(message)

    /** The privacy policy's address, once per reading. */
    val privacyPolicy: LiveData<SingleEvent<String>>
        get() = event(policiesUseCase.getPrivacyPolicy())

    /**
     * As with privacyPolicy, each read starts a new request and returns a new LiveData. An
     * observer should therefore read the property once and keep the result.
     */
    val userAgreement: LiveData<SingleEvent<String>>
        get() = event(policiesUseCase.getUserAgreement())

    /**
     * The source is subscribed on io and each value is wrapped in a SingleEvent, so it is consumed
     * once. An error is dropped and the LiveData never gets a value. The subscription joins the
     * shared disposable, so destroy() cancels any request still pending.
     */
    private fun event(source: Single<String>): LiveData<SingleEvent<String>> {
        val liveData = MutableLiveData<SingleEvent<String>>()
        disposable.add(source.subscribeOn(Schedulers.io()).subscribe({ liveData.postValue(SingleEvent(it)) }, {}))
        return liveData
    }

    /**
     * clear() is used rather than dispose(), so the container still accepts subscriptions if
     * init() or the policy getters are used afterwards.
     */
    fun destroy() = disposable.clear()
}
