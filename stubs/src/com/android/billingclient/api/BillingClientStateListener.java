// Stand-in for Google Play Billing (com.android.billingclient:billing, the older SkuDetails API), not the real library.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
