/*
 * Broadcast receiver that logs each delivery and the ".extra.payload" string extra, or a marker
 * when that extra is missing; it takes no other action.
 */
package alnera.ru.ctvshka.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SilentPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("FCM","onReceive");

        String silentPushPayload = intent.getStringExtra(".extra.payload");

        if (silentPushPayload != null) {
            Log.e("FCM",silentPushPayload);
        } else {
            Log.e("FCM","payload == null");
        }
    }
}
