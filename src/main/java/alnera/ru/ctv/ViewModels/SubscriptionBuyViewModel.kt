package alnera.ru.ctv.ViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.Statitics.AdsPurchaiseReporter
import alnera.ru.ctv.ui.languages.LanguagesList
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.models.config.PackData
import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * The purchase screen's data: the pack offered (the first of the client settings), the e-mail the
 * receipt goes to, and the purchase through billing.
 */
class SubscriptionBuyViewModel(
    private val presetsRepository: PresetsRepository,
    private val configUseCase: ConfigUseCase,
    private val billing: Billing,
    private val languageUseCase: LanguageUseCase,
) : ViewModel() {
    private val disposable = CompositeDisposable()
    private val mutablePacks = MutableLiveData<PackData?>()
    val packs: LiveData<PackData?> = mutablePacks

    fun init() {
        disposable.add(
            configUseCase.getPacksData().subscribeOn(Schedulers.io())
                .subscribe({ mutablePacks.postValue(it.firstOrNull()) }, { mutablePacks.postValue(null) }),
        )
    }

    /** The e-mail stored for subscriptions, null while there is none. */
    var subscriptionEmail: String?
        get() = configUseCase.getSubscriptionEmail().ifEmpty { null }
        set(value) = configUseCase.setSubscriptionEmail(value.orEmpty())

    /** The subscription state as billing last reported it. */
    var hasSubscription: Boolean
        get() = presetsRepository.isHasSubscription()
        set(value) = presetsRepository.setHasSubscription(value)

    fun isRussianLanguage(): Boolean = languageUseCase.getLanguage().isoName == LanguagesList.RUSSIAN.isoName

    fun buyPurchaseYooMoney(
        service: EnumPaymentService, sku: String, packName: String, email: String,
        whereUserDid: AdsPurchaiseReporter.WhereUserDid, resultListener: (Boolean) -> Unit,
    ) = billing.buyPurchaseYooMoney(service, sku, packName, email, whereUserDid, resultListener)

    /** The same, with the payment page handed to validTokenListener (to show as a QR code). */
    fun buySubscriptionYooMoneyForQr(
        service: EnumPaymentService, sku: String, packName: String, email: String,
        whereUserDid: AdsPurchaiseReporter.WhereUserDid, resultListener: (Boolean) -> Unit, validTokenListener: (String) -> Unit,
    ) = billing.buySubscriptionYooMoneyForQr(service, sku, packName, email, whereUserDid, resultListener, validTokenListener)

    fun setMobilePriorityBeforeSub() = presetsRepository.setMobilePriorityBeforeSub()

    fun setMobilePriority(isMobile: Boolean) = configUseCase.setMobilePriority(isMobile)

    fun destroy(service: EnumPaymentService) {
        disposable.clear()
        billing.disableConnection(service)
    }
}
