/*
 * Starts billing initialization as soon as it is constructed by handing the activity to
 * BillingModel.init. It wraps the callback's per-service readiness map and overall status into one
 * DataInitBilling for observers.
 */
package alnera.ru.ctv.Billing.mvvm.data;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import java.util.HashMap;

import alnera.ru.ctv.Billing.StatusBilling;
import alnera.ru.ctv.Billing.mvvm.model.BillingModel;

import tv.alnera.androidbillingmodule.service.EnumPaymentService;

public class LiveDataInitBilling extends LiveData<DataInitBilling> {

    public LiveDataInitBilling(
            @NonNull BillingModel billingModel,
            @NonNull Activity activity
    ) {
        billingModel.init(activity, this::postInitResult);     //Call the model to do some logic
    }

    /**
     * postValue works from any thread, and if several results arrive before the main thread runs,
     * observers see only the last.
     */
    private void postInitResult(HashMap<EnumPaymentService, Boolean> mapService, StatusBilling statusBilling) {
        postValue(new DataInitBilling(mapService, statusBilling));       //LiveData posts the value of the initialization result
    }
}
