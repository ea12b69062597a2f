// Stand-in for Google Play Billing (com.android.billingclient:billing, the older SkuDetails API), not the real library.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
