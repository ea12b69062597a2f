/*
 * Requests one payment service's inventory as soon as it is constructed and publishes the
 * callback's inventory and status together as a DataPurchase.
 */
package alnera.ru.ctv.Billing.mvvm.data;

import androidx.lifecycle.LiveData;

import alnera.ru.ctv.Billing.mvvm.model.BillingModel;

import tv.alnera.androidbillingmodule.service.EnumPaymentService;

public class LiveDataPurchase extends LiveData<DataPurchase> {

    public LiveDataPurchase(
            BillingModel billingModel,
            EnumPaymentService serviceType
    ) {
        billingModel.requestInventoryFrom(serviceType, (inventory, statusBilling) -> {
            DataPurchase dataPurchase = new DataPurchase(inventory, statusBilling);

            // Observers get nothing until this first post, since no initial value is set.
            postValue(dataPurchase);
        });
    }
}
