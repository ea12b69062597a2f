package tv.alnera.androidbillingmodule.interfaces.listeners;

import androidx.annotation.Nullable;

import java.util.Map;

import tv.alnera.androidbillingmodule.service.PurchaseData;

/**
 * The subscriptions a payment service reports, by product, or why it could not tell.
 */
public interface RequestPurchasesListener {
    void onSuccessRequestPurchases(Map<String, PurchaseData> purchaseDetailsMap);

    void onErrorRequestPurchases(@Nullable String error);
}
