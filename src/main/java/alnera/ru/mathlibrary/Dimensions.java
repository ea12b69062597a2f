package alnera.ru.mathlibrary;

import android.content.Context;
import android.util.DisplayMetrics;

public class Dimensions {

    public static float pxFromDp(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpFromPx(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Columns = floor(dimension / cell width), capped at columns. Example: 1920 / 270 = 7.1 gives
     * 7, then min(7, columns).
     */
    private static int calculateColumns(int dimensions, int columns, float widthPx) {
        return Math.min((int) (dimensions / widthPx), columns);
    }

    /**
     * The first Columns value is computed from the longer side and the second from the shorter,
     * whatever the current orientation, with a cell of 90 dp plus padding, which must already be in
     * px. Example: at density 3.0, 270 + padding.
     */
    public static Columns calculateColumns(Context context, int columns, float padding) {
        return calculateColumns(false, context.getResources().getDisplayMetrics(), columns, padding, 90, 90);
    }

    /**
     * As above, from the given screen metrics, with a cell of cellDp (cellDpTv on TV).
     */
    public static Columns calculateColumns(boolean tvMode, DisplayMetrics screenMetrics, int columns, float padding, int cellDp, int cellDpTv) {
        int width = Math.max(screenMetrics.widthPixels, screenMetrics.heightPixels);
        int height = Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels);
        float widthPx = (tvMode ? cellDpTv : cellDp) * screenMetrics.density + padding;

        return new Columns(calculateColumns(width, columns, widthPx), calculateColumns(height, columns, widthPx));
    }
}
