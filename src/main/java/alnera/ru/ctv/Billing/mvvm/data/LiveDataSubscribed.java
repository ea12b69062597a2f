package alnera.ru.ctv.Billing.mvvm.data;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.HashMap;

import alnera.ru.ctv.Billing.mvvm.model.BillingModel;

import tv.alnera.androidbillingmodule.service.EnumPaymentService;

/**
 * Gathers purchase data per payment service and publishes the whole map once every service flagged
 * as initialized has answered.
 */
public class LiveDataSubscribed extends LiveData<HashMap<EnumPaymentService, DataSubscribed>> {

    /**
     * Compared with purchasesData.size(). With 2 initialized services, the map is posted on the
     * second answer.
     */
    private int countInitedServices = 0;
    private HashMap<EnumPaymentService, DataSubscribed> purchasesData;

    public LiveDataSubscribed(
            BillingModel billingModel,
            DataInitBilling dataInitBilling
    ) {
        HashMap<EnumPaymentService, Boolean> initServicesMap = dataInitBilling.getInitServicesMap();

        purchasesData = new HashMap<>();

        ArrayList<EnumPaymentService> paymentServices = new ArrayList<>();

        for (EnumPaymentService enumPaymentService : initServicesMap.keySet()) {
            // Services flagged false get no request and are not counted. A null flag would throw
            // when unboxed.
            if (initServicesMap.get(enumPaymentService)) {
                paymentServices.add(enumPaymentService);

                countInitedServices++;  // Get the exact count of initialized services to know when purchase data from all of them is received
            }
        }

        if (countInitedServices == 0) {
            postValue(null);        //Post an empty value when there are no initialized services
        }

        for (EnumPaymentService paymentService : paymentServices) {
            if (initServicesMap.get(paymentService)) {
                // The success flag is ignored and the data is stored either way, so a failed
                // service still counts toward completion.
                billingModel.requestPurcases(
                        paymentService,
                        (isSuccess, dataSubscribed) -> putPurchaseData(paymentService, dataSubscribed)
                );
            }
        }
    }

    public void putPurchaseData(EnumPaymentService paymentService, DataSubscribed dataSubscribed) {
        purchasesData.put(paymentService, dataSubscribed);

        if (countInitedServices == purchasesData.size()) {  //Set the value explicitly only when data from all initialized services has been received
            postValue(purchasesData);
        }
    }
}
