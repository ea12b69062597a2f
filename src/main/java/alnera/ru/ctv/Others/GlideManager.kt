package alnera.ru.ctv.Others

import android.content.Context
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/**
 * Pictures of the app's servers, asked for with the app's User-Agent.
 */
object GlideManager {
    /** Null for an address that is not a web address. */
    @JvmStatic
    fun getGlideUrl(context: Context, url: String): GlideUrl? {
        if (!url.startsWith("http://") && !url.startsWith("https://")) return null
        return GlideUrl(url, LazyHeaders.Builder().addHeader("User-Agent", UserAgent.getUserAgent(context)).build())
    }
}
