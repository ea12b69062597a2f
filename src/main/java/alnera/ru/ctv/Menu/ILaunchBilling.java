package alnera.ru.ctv.Menu;

/** The premium dialog's outcomes: buy a subscription, billing unavailable, already bought. */
public interface ILaunchBilling {
    void launchBilling(String sku);

    void billingIsNotAvailable();

    void premiumPurchaseIsBought();
}
