// Stand-in for Google Play Billing (com.android.billingclient:billing, the older SkuDetails API), not the real library.
// Details of one product, from the stand-in's price table in BillingClient.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
