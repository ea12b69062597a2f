package tv.alnera.androidbillingmodule.interfaces.listeners;

import tv.alnera.androidbillingmodule.service.TransferDeviceListData;

/**
 * The server's answer to a transfer asked for by e-mail, or why the request failed.
 */
public interface RequestTransferDeviceListListener {
    void onError(String message);

    void onSuccess(TransferDeviceListData data);
}
