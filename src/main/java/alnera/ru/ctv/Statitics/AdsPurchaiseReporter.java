/*
 * Builds the subscription analytics events and sends them to LimeMetrica.reportEvent. Each public
 * method fills a fresh HashMap with the event's parameters, so no state is kept between calls.
 * buyPurchase and buyPurchaseError report under the same event name. Only openDialogPurchase
 * passes a version name to MetricaMethods.getPlatform; the other methods pass null.
 */
package alnera.ru.ctv.Statitics;

import java.util.HashMap;

import tv.alnera.androidbillingmodule.service.EnumPaymentService;
import tv.alnera.androidbillingmodule.service.EnumPurchaseState;
import tv.alnera.limemetrica.BasePurchaseEventsResources;
import tv.alnera.limemetrica.LimeMetrica;
import tv.alnera.limemetrica.MetricaStringsKt;
import tv.alnera.limemetrica.base.Market;
import tv.alnera.limemetrica.common.MetricaMethods;

/**
 * The subscription screens' events: the offer opened, a purchase and its outcome, a transfer by
 * e-mail; each with where the user came from and the platform.
 */
public class AdsPurchaiseReporter {

    /** Where the user opened the subscription offer from. */
    public enum WhereUserDid {
        /**
         * Each constant carries the label reported under userWhereDid. Menu and Lenta take theirs
         * from BasePurchaseEventsResources, while Push and TabBar use literal strings.
         */
        Menu(BasePurchaseEventsResources.userMenu),
        Push("пуш"),
        TabBar("таббар"),
        Lenta(BasePurchaseEventsResources.kinolenta);

        private final String value;

        WhereUserDid(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * This is the only event that passes versionName to getPlatform, so the platform value may
     * differ from the purchase events, which pass null.
     */
    public static void openDialogPurchase(WhereUserDid whereUserDid, String versionName, boolean isTv) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(BasePurchaseEventsResources.userWhereDid, whereUserDid.getValue());
        params.put(MetricaStringsKt.platformName, MetricaMethods.getPlatform(isTv, versionName));
        LimeMetrica.reportEvent(BasePurchaseEventsResources.viewingSubscriptionName, params);
    }

    /** The purchase of sku through service ended in state (PURCHASED for a success). */
    public static void buyPurchase(String sku, EnumPurchaseState state, WhereUserDid whereUserDid, EnumPaymentService service, boolean isTv) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(BasePurchaseEventsResources.idPurchase, sku);
        // Only PURCHASED counts as a success. Any other state is reported as a failure, with the
        // constant's name() under typeError.
        boolean bought = state == EnumPurchaseState.PURCHASED;
        params.put(BasePurchaseEventsResources.resultName, bought ? BasePurchaseEventsResources.successName : BasePurchaseEventsResources.failureName);
        if (!bought) params.put(BasePurchaseEventsResources.typeError, state.name());
        params.put(BasePurchaseEventsResources.userWhereDid, whereUserDid.getValue());
        // The market label is derived from the payment service through market(), not passed in by
        // the caller.
        params.put(BasePurchaseEventsResources.marketName, market(service).getValue());
        params.put(MetricaStringsKt.platformName, MetricaMethods.getPlatform(isTv, null));
        LimeMetrica.reportEvent(BasePurchaseEventsResources.buyPurchase, params);
    }

    /** A purchase could not start (no web view, the bank refused). */
    public static void buyPurchaseError(EnumPurchaseState state, boolean isTv) {
        // This uses the same event name as buyPurchase but carries only the result, the error and
        // the platform. No sku, origin or market is sent, so these rows lack those keys.
        HashMap<String, Object> params = new HashMap<>();
        params.put(BasePurchaseEventsResources.resultName, BasePurchaseEventsResources.failureName);
        params.put(BasePurchaseEventsResources.typeError, state.name());
        params.put(MetricaStringsKt.platformName, MetricaMethods.getPlatform(isTv, null));
        LimeMetrica.reportEvent(BasePurchaseEventsResources.buyPurchase, params);
    }

    /** The transfer of the pack by e-mail; error is null when it went through. */
    public static void transferPurchase(String packId, String packName, String error, boolean isTv) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(BasePurchaseEventsResources.idPurchase, packId);
        params.put(BasePurchaseEventsResources.subscription, packName);
        // A null error means success. Any non-null error, even an empty string, is a failure and
        // is also put under typeError.
        params.put(BasePurchaseEventsResources.resultName, error == null ? BasePurchaseEventsResources.successName : BasePurchaseEventsResources.failureName);
        if (error != null) params.put(BasePurchaseEventsResources.typeError, error);
        params.put(MetricaStringsKt.platformName, MetricaMethods.getPlatform(isTv, null));
        LimeMetrica.reportEvent(BasePurchaseEventsResources.restoreSub, params);
    }

    /**
     * google maps to GooglePlay and huawei to Huawei. Every other service falls to YooMoney
     * through default, including any constant added to EnumPaymentService later. A null service
     * makes the switch throw NullPointerException.
     */
    private static Market market(EnumPaymentService service) {
        switch (service) {
            case google:
                return Market.GooglePlay;
            case huawei:
                return Market.Huawei;
            default:
                return Market.YooMoney;
        }
    }
}
