package alnera.ru.ctv.Billing.mvvm.interfaces;

import tv.alnera.androidbillingmodule.service.EnumPurchaseState;

/**
 * The outcome of a YooMoney purchase; the bank may also refuse the payment.
 */
public interface RequestBuyYoomoneyPurchacesCallBack extends RequestBuyPurchacesCallBack {
    void onBankError(EnumPurchaseState enumPurchaseState);
}
