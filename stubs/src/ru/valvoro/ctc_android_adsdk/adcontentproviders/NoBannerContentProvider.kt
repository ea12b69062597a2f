// Stand-in for the partner ad SDK (ru.valvoro, vendored, no public coordinates), not the real SDK:
// the provider of "no banner".
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import ru.valvoro.interfaces.AdContentProvider

object NoBannerContentProvider : AdContentProvider<Unit> {
    override val content: Unit = Unit
}
