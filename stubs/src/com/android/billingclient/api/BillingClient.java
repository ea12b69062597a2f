// Stand-in for Google Play Billing (com.android.billingclient:billing, the older SkuDetails API), not the real library.
// It answers "not bought": setup succeeds, the products asked for are listed with prices from the small
// table below, queryPurchases returns no purchases, and every purchase flow ends USER_CANCELED.
// Only a test may add a purchase, through testSetPurchasedSkus (no main code calls it).
// Callbacks arrive on the main looper, as from the real service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {

    /** sku, type, price, currency: the products the app asks for. */
    private static final String[][] PRICES = {
            {"sku_month_ctvshka", SkuType.SUBS, "149", "RUB"},
            {"sku_three_month_ctvshka", SkuType.SUBS, "399", "RUB"},
            {"sku_half_year_ctvshka", SkuType.SUBS, "699", "RUB"},
    };

    private static volatile Set<String> testPurchasedSkus = Collections.emptySet();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * TEST ONLY: the subscriptions that queryPurchases reports as bought from now on (none by default;
     * call with no arguments to clear). Nothing in the app calls this.
     */
    public static void testSetPurchasedSkus(String... skus) {
        testPurchasedSkus = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(skus)));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            for (String[] row : PRICES) {
                if (row[0].equals(sku) && row[1].equals(params.type)) {
                    found.add(new SkuDetails(row[0], row[2], row[3]));
                }
            }
        }
        int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code),
                code == BillingResponseCode.OK ? found : null));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : testPurchasedSkus) {
            for (String[] row : PRICES) {
                if (row[0].equals(sku) && row[1].equals(skuType)) {
                    purchases.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED));
                }
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /** The flow opens no screen and buys nothing: the purchase listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (purchasesListener != null) {
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }
}
