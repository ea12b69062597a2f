package alnera.ru.ctv.Billing.mvvm.data

import androidx.lifecycle.LiveData

import tv.alnera.androidbillingmodule.service.EnumPaymentService

/**
 * Whether the user is subscribed, from what the payment services report: a service holding a
 * subscription wins; with no service answering, the state billing reported last holds.
 */
class LiveDataHasSubscribed : LiveData<DataSubscribed>() {

    /** The first state reported in this run. */
    @JvmField
    var subscribeInfo: DataSubscribed? = null

    @Volatile
    private var hasSubscribed = false

    fun setHasSubscribed(dataSubscribed: HashMap<EnumPaymentService, DataSubscribed>?, isHasSubscriptionCache: Boolean) {
        val answered = dataSubscribed?.values?.filter { it.error == null }.orEmpty()
        val info = answered.firstOrNull { it.isHasSubscribed } ?: answered.firstOrNull() ?: DataSubscribed(isHasSubscriptionCache)
        if (subscribeInfo == null) subscribeInfo = info
        hasSubscribed = info.isHasSubscribed
        postValue(info)
    }

    fun isHasSubscribed(): Boolean = hasSubscribed
}
