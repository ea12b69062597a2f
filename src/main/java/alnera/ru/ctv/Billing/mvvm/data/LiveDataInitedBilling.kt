package alnera.ru.ctv.Billing.mvvm.data

import androidx.lifecycle.LiveData

/**
 * Billing once it has started and the subscription state is known, each time either changes.
 */
class LiveDataInitedBilling : LiveData<DataInitedBilling>() {
    fun setDataInitedBilling(dataInitBilling: DataInitBilling, dataSubscribed: DataSubscribed) {
        postValue(DataInitedBilling(dataInitBilling, dataSubscribed))
    }
}
