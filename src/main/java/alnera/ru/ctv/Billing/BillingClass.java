/*
 * Keeps the app's ad-free state in step with Google Play subscriptions for three configured
 * products. initBilling builds the billing client and connects. On a successful connection it
 * loads product details into the shared map and checks owned subscriptions, turning ads off on a
 * match and on otherwise. launchBilling must run after those details have arrived, since it looks
 * the product up in that map. Purchase results and connection results go to the statistics
 * reporter, and the listener set through setBillingInterface hears each time ads are switched.
 */
package alnera.ru.ctv.Billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import alnera.ru.ctv.VideoPlayer.Players.LogicSelectionPlayer;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;
import alnera.ru.mathlibrary.Advertasing;

public class BillingClass {

    private Context context;
    private String skuId_month, skuId_three_month, skuId_half_year;
    private BillingClient billingClient;
    /**
     * Maps product id to details. It is filled asynchronously by detailsPurchaise after a
     * successful connection and stays empty until then, so launchBilling cannot succeed before it
     * is filled.
     */
    private Map<String, SkuDetails> skuDetails = new HashMap<>();
    private BillingInterface billingInterface;

    /**
     * The constructor sets this true, so ads stay on until a subscription is found.
     */
    private boolean isShowingAds;
    private boolean instreamPlaying;
    /**
     * Product id of the most recent launchBilling call, attached to every purchase result report;
     * a result arriving before any launch is reported with this initial value.
     */
    private String skuId = "not_id";



    public BillingClass(Context context, String skuId_month, String skuId_three_month, String skuId_half_year) {
        this.context = context;
        this.skuId_month = skuId_month;
        this.skuId_three_month = skuId_three_month;
        this.skuId_half_year = skuId_half_year;
        setShowingAds(true);
    }

    /**
     * Each call also writes the current flag through LogicSelectionPlayer.Prefs, so reading it
     * persists it.
     */
    public boolean isShowingAds() {
        LogicSelectionPlayer.Prefs.setShowAds(isShowingAds,context);
        return isShowingAds;
    }

    public void setShowingAds(boolean showingAds) {
        isShowingAds = showingAds;
    }

    /** Whether an instream ad plays while the purchase starts: reported with the purchase. */
    public void setInstreamPlaying(boolean instreamPlaying) {
        this.instreamPlaying = instreamPlaying;
    }

    /**
     * The flag is turned off before the listener is notified, so it is already false if the
     * listener reads it; with no listener set, only the flag changes.
     */
    private void adsComplete() {
        setShowingAds(false);
        if (billingInterface != null){
            billingInterface.adsComplete();
        }
    }

    /**
     * Leaves the flag as it is; callers set it before calling this.
     */
    private void adsInstall() {
        if (billingInterface != null){
            billingInterface.adsInstall();
        }
    }

    /**
     * Returns the field itself, so callers see entries added later, and any change they make
     * affects launchBilling.
     */
    public Map<String, SkuDetails> getmSkuDetailsMap() {
        return skuDetails;
    }

    public String getSkuId_month() {
        return skuId_month;
    }

    public String getSkuId_three_month() {
        return skuId_three_month;
    }

    public String getSkuId_half_year() {
        return skuId_half_year;
    }

    public void setBillingInterface(BillingInterface billingInterface) {
        this.billingInterface = billingInterface;
    }

    /**
     * Must run before launchBilling; calling it again builds a new client and replaces the stored
     * reference.
     */
    public void initBilling(){
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();

                        // Any purchased item in the update turns ads off, whatever its product id,
                        // unlike the startup check, which matches only the three configured ids;
                        // one match is enough, hence the break.
                        if (responseCode == BillingClient.BillingResponseCode.OK && list != null){
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    adsComplete();
                                    break;
                                }
                            }
                        }
                        // Every listed code is reported after ads were handled, and an unlisted
                        // code is not reported. The id is whichever launchBilling set last, e.g.
                        // after launchBilling(activity, skuId_month) a cancel is reported as that
                        // id with USER_CANCELED.
                        switch (responseCode){
                            case BillingClient.BillingResponseCode.OK:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "OK", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "DEVELOPER_ERROR", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.ERROR:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "ERROR", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "FEATURE_NOT_SUPPORTED", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "ITEM_ALREADY_OWNED", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "ITEM_NOT_OWNED", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "ITEM_UNAVAILABLE", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "BILLING_UNAVAILABLE", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "SERVICE_DISCONNECTED", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "SERVICE_UNAVAILABLE", instreamPlaying);
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                ApplicationStatisticsReporter.buyPurchase(skuId, "USER_CANCELED", instreamPlaying);
                                break;
                        }
                    }
                }).build();

        // Setup finishes asynchronously; until this listener runs, ads stay on from the
        // constructor.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK){
                    // Starts the asynchronous details query, whose results may land after this
                    // callback returns.
                    detailsPurchaise();
                    // The list may be null, which is checked below.
                    List<Purchase> list = queryPurchases();

                    boolean isBuyVersion = false;

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            // Only completed purchases count; for example, a pending subscription
                            // to skuId_month is skipped and ads stay on.
                            if (list.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            // This local shadows the field holding the last launched product and
                            // holds the purchase's own id.
                            String skuId = list.get(i).getSku();
                            if (TextUtils.equals(skuId_month, skuId)) {
                                adsComplete();
                                isBuyVersion = true;
                                break;
                            } else if (TextUtils.equals(skuId_three_month, skuId)) {
                                adsComplete();
                                isBuyVersion = true;
                                break;
                            } else if (TextUtils.equals(skuId_half_year, skuId)) {
                                adsComplete();
                                isBuyVersion = true;
                                break;
                            }
                        }
                    }

                    // No owned subscription matched, so ads are turned on both in memory and in
                    // the stored setting that failed connections read back.
                    if (!isBuyVersion){
                        setShowingAds(true);
                        Advertasing.setAdv(true, context);
                        adsInstall();
                    }

                }
                else{
                    // The connection failed, so the value from Advertasing.getAdv decides, the
                    // same setting written as true above when no subscription matched.
                    setShowingAds(Advertasing.getAdv(context));
                    adsInstall();
                }

                // Runs after the decision above, so the report carries the final ad state: for OK,
                // false when a subscription matched and true otherwise.
                switch (responseCode){
                    case BillingClient.BillingResponseCode.OK:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "OK");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "DEVELOPER_ERROR");
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "ERROR");
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "FEATURE_NOT_SUPPORTED");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "ITEM_ALREADY_OWNED");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "ITEM_NOT_OWNED");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "ITEM_UNAVAILABLE");
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "BILLING_UNAVAILABLE");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "SERVICE_DISCONNECTED");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "SERVICE_UNAVAILABLE");
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        ApplicationStatisticsReporter.initBilling(isShowingAds, "USER_CANCELED");
                        break;
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                setShowingAds(Advertasing.getAdv(context));
                adsInstall();
            }
        });
    }

    /**
     * Asks for subscription details of the three configured ids and stores each returned entry
     * under its product id; on a non-OK result the map is left as it was, and entries are only
     * added or overwritten, never removed.
     */
    private void detailsPurchaise() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        List<String> list = new ArrayList<>();
        list.add(skuId_month);
        list.add(skuId_three_month);
        list.add(skuId_half_year);

        SkuDetailsParams skuDetailsParams = builder.setSkusList(list).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    for (SkuDetails details : list) {
                        skuDetails.put(details.getSku(), details);
                    }
                }
            }
        });
    }

    /**
     * Returns the subscription purchases the client reports for the SUBS type; the result can be
     * null, which the caller checks.
     */
    private List<Purchase> queryPurchases(){
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        return purchasesResult.getPurchasesList();
    }

    /**
     * Records the id first so the purchase result is reported under it; throws
     * NullPointerException when the id has no entry in the details map, as before details arrive
     * or for an id outside the three configured ones.
     */
    public void launchBilling(Activity activity, String stringSku){
        skuId = stringSku;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(Objects.requireNonNull(skuDetails.get(stringSku))).build();
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Listener for ad state changes: adsInstall means ads stay on, adsComplete means a
     * subscription turned them off.
     */
    public interface BillingInterface{
        void adsInstall();
        void adsComplete();
        void closeInstreamVideo();
    }
}
