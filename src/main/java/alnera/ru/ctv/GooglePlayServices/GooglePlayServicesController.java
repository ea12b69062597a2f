/*
 * Checks Google Play services availability once at construction and passes the result to the
 * callback synchronously, before the constructor returns.
 */
package alnera.ru.ctv.GooglePlayServices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesController {

    private Context context;
    private int status;
    private GooglePlayServicesInterface callBack;



    public GooglePlayServicesController(Context context, GooglePlayServicesInterface callBack) {
        this.context = context;
        this.callBack = callBack;
        tryUpdateStatusAndGetResult();
    }

    /**
     * With a null context the callback is skipped, so the result never arrives.
     */
    private void tryUpdateStatusAndGetResult(){
        updateStatus();
        if (context != null) {
            callBack.getConnection(checkConnectionStatus());
        }
    }

    private void updateStatus(){
        status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    private boolean checkConnectionStatus(){
        // Any status other than SUCCESS reports false.
        return status == ConnectionResult.SUCCESS;
    }
}
