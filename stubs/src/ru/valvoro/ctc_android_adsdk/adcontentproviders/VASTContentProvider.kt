// Stand-in for the partner ad SDK (ru.valvoro, vendored, no public coordinates), not the real SDK:
// create() accepts a VAST document that holds an ad (root <VAST> with an <Ad>) and refuses anything
// else with null.
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import javax.xml.parsers.DocumentBuilderFactory
import ru.valvoro.interfaces.AdContentProvider

class VASTContentProvider private constructor(override val content: String) : AdContentProvider<String> {

    companion object {
        fun create(data: ByteArray, context: Context): VASTContentProvider? = create(String(data, Charsets.UTF_8), context)

        fun create(data: String, context: Context): VASTContentProvider? {
            val root = try {
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data.byteInputStream()).documentElement
            } catch (e: Exception) {
                return null
            }
            return if (root.tagName == "VAST" && root.getElementsByTagName("Ad").length > 0) VASTContentProvider(data) else null
        }
    }
}
