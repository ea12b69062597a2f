package alnera.ru.ctv.Others;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import tv.alnera.limemetrica.common.MetricaMethods;
import alnera.ru.mathlibrary.Dimensions;
import alnera.ru.common.models.enums.UserGender;

public class Utils {

    public static boolean isRunOnTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * True when some app on the device can open a web link.
     */
    public static boolean checkBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Whether this device can show a picture-in-picture window.
     */
    public static boolean isPipAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * True when some app on the device can handle the intent.
     */
    public static boolean getAvailableApps(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(Dimensions.pxFromDp(context, dp));
    }

    /**
     * A whole e-mail address such as name@example.com.
     */
    public static boolean isCorrectMail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isWebViewAvailable(Context context) {
        return alnera.ru.common.data.utils.Utils.isWebViewAvailable(context);
    }

    /**
     * The age group of the statistics, e.g. 30 gives "от 25 до 34".
     */
    public static String getResultAge(int age) {
        return MetricaMethods.Companion.userAgeToString(age);
    }

    public static String getResultGender(UserGender gender) {
        return MetricaMethods.Companion.userGenderToString(gender);
    }
}
