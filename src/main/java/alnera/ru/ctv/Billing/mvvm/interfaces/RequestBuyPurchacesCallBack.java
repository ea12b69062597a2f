package alnera.ru.ctv.Billing.mvvm.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import tv.alnera.androidbillingmodule.service.EnumPurchaseState;
import tv.alnera.androidbillingmodule.service.PurchaseData;

/**
 * The outcome of a store purchase: the subscriptions held afterwards, or why it failed.
 */
public interface RequestBuyPurchacesCallBack {
    void onSuccess(@NonNull Map<String, PurchaseData> purchasesMap, @NonNull EnumPurchaseState enumPurchaseState);

    void onError(@Nullable String error, @NonNull EnumPurchaseState enumPurchaseState);
}
