package tv.alnera.lime_vast.okhttp

import android.content.Context
import android.webkit.WebSettings

/**
 * The user agent of the VAST requests: the device's browser user agent, which ad servers expect.
 */
class UserAgent {

    fun getUserAgent(context: Context): String = WebSettings.getDefaultUserAgent(context)
}
