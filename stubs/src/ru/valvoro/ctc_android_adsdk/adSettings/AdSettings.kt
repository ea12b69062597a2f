// Stand-in for the partner ad SDK (ru.valvoro, vendored, no public coordinates), not the real SDK:
// its ad settings; forceHttps makes plain http ad URLs load over https.
package ru.valvoro.ctc_android_adsdk.adSettings

class AdSettings(val forceHttps: Boolean = false)
