/*
 * Forwards each received broadcast to one registered listener as an integer connectivity status
 * from Network.getConnectivityStatus for the receiving context. Nothing is forwarded while no
 * listener is set.
 */
package alnera.ru.ctv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alnera.ru.ctv.Analystic.Network;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Stays null until setNetworkChangeReceiverInterface is called, and onReceive skips delivery
     * while it is null.
     */
    NetworkChangeReceiverInterface networkChangeReceiverInterface;

    public void setNetworkChangeReceiverInterface(NetworkChangeReceiverInterface networkChangeReceiverInterface) {
        this.networkChangeReceiverInterface = networkChangeReceiverInterface;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(networkChangeReceiverInterface != null)
        networkChangeReceiverInterface.onChangeInternet(Network.getConnectivityStatus(context));
    }

    public interface NetworkChangeReceiverInterface{
        void onChangeInternet(int connectivityStatus);
    }
}
