// Stand-in for the partner ad SDK (ru.valvoro, vendored, no public coordinates), not the real SDK:
// create() accepts an HTML creative that loads mraid.js and refuses anything else with null.
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import ru.valvoro.interfaces.AdContentProvider

class MraidContentProvider private constructor(override val content: String) : AdContentProvider<String> {

    companion object {
        fun create(data: ByteArray, context: Context): MraidContentProvider? {
            val html = String(data, Charsets.UTF_8)
            return if (html.contains("mraid.js")) MraidContentProvider(html) else null
        }
    }
}
