// Stand-in for the AppMetrica push library (com.yandex.android:mobmetricapushlib), not the real SDK:
// init records nothing, and there is no push token.
package com.yandex.metrica.push;

import android.content.Context;

public final class YandexMetricaPush {

    private YandexMetricaPush() {
    }

    public static void init(Context context) {
    }

    /** Always null: the stand-in registers with no push service. */
    public static String getToken() {
        return null;
    }
}
