package alnera.ru.ctv.Others;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Device helpers of the newer screens.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * True on a TV: the UI mode the system reports is television.
     */
    public static boolean isRunOnTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
