/*
 * Reports how cancelling a YooMoney subscription ended.
 */
package tv.alnera.androidbillingmodule.service.strategy.yoomoney.yoomoneyWebView.callBacks;

import androidx.annotation.Nullable;

import tv.alnera.androidbillingmodule.service.EnumPurchaseState;

/**
 * The outcome of cancelling a YooMoney subscription.
 */
public interface YooMoneyDisableSubscriptionCallBack {
    /**
     * The error text may be null; the state gives the kind of failure.
     */
    void onDisableSubscriptionError(@Nullable String error, EnumPurchaseState enumPurchaseState);

    void onDisableSubscriptionSuccess();
}
