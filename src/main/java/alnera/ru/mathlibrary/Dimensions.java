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

    public static Columns calculateColumns(Context context, int columns, float padding) {

        DisplayMetrics screenMetrics = context.getResources().getDisplayMetrics();

        int width = screenMetrics.widthPixels;
        int height = screenMetrics.heightPixels;

        // Swap so width is always the longer side. The first Columns value is computed from the
        // longer side and the second from the shorter, whatever the current orientation.
        if (width <= height) {
            int temp = width;
            width = height;
            height = temp;
        }

        // 90 dp converted to px, plus padding, which must already be in px. Example: at density
        // 3.0, 270 + padding.
        float widthPx = pxFromDp(context, 90) + padding;

        return new Columns(calculateColumns(width, columns, widthPx), calculateColumns(height, columns, widthPx));
    }

    /**
     * As above, from the given screen metrics, with a cell of cellDp (cellDpTv on TV) plus padding.
     */
    public static Columns calculateColumns(boolean tvMode, DisplayMetrics screenMetrics, int columns, float padding, int cellDp, int cellDpTv) {
        int width = Math.max(screenMetrics.widthPixels, screenMetrics.heightPixels);
        int height = Math.min(screenMetrics.widthPixels, screenMetrics.heightPixels);
        float widthPx = (tvMode ? cellDpTv : cellDp) * screenMetrics.density + padding;

        return new Columns(calculateColumns(width, columns, widthPx), calculateColumns(height, columns, widthPx));
    }
}
