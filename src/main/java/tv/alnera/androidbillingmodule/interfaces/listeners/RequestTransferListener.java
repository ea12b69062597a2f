package tv.alnera.androidbillingmodule.interfaces.listeners;

/**
 * The outcome of moving a subscription to another device.
 */
public interface RequestTransferListener {
    void onError(String message);

    void onSuccess();
}
