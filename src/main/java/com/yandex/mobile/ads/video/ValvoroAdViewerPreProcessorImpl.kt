/*
 * Turns an ad URL into an AdContentProvider. preprocess picks a route from the URL's query. When
 * both yad_pageid and yad_impid are present it uses externalProvider; otherwise it uses
 * ownProvider, which fetches the URL itself and tries VAST, then MRAID. externalProvider wraps the
 * Yandex callback loaders in coroutines: it loads a VMAP for the page id, takes the ad break
 * matching the impression id, then loads and wraps raw VAST for it. A failure there falls back to
 * ownProvider, and a null from either route becomes NoBannerContentProvider.
 */
package com.yandex.mobile.ads.video

import android.content.Context
import com.yandex.mobile.ads.video.models.ad.VideoAd
import com.yandex.mobile.ads.video.models.vmap.AdBreak
import com.yandex.mobile.ads.video.models.vmap.Vmap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.MraidContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.NoBannerContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdViewerPreProcessor

class ValvoroAdViewerPreProcessorImpl(
    internal val context: Context,
    private val settings: AdSettings
) :
    AdViewerPreProcessor {

    override suspend fun preprocess(fromUrl: String): AdContentProvider<*> {
        val provider = if (hasYandexProviderParams(fromUrl)){
            externalProvider(fromUrl)
        }else{
            ownProvider(fromUrl, settings.forceHttps)
        }
        // Null means no content could be loaded or parsed, so callers get the no-banner provider
        // instead.
        return provider ?: NoBannerContentProvider
    }

    private fun hasYandexProviderParams(url: String): Boolean {
        val params = url.parseParams()
        // Both keys are required; a URL with only one of them takes the direct route.
        return params.containsKey("yad_pageid") && params.containsKey("yad_impid")
    }

    internal suspend fun ownProvider(url: String, forceHttps: Boolean): AdContentProvider<*>? {
        try {
            val data = NetworkManagerImpl.getData(url, forceHttps)
            // MRAID is tried only when VAST creation yields null for the same fetched data.
            return VASTContentProvider.create(data, context)
                ?: MraidContentProvider.create(data, context)
        } catch (e: Exception) {
            // Network and parse errors are swallowed so that preprocess can substitute the
            // no-banner provider.
            return null
        }
    }

    internal suspend fun externalProvider(url: String): AdContentProvider<*>? {
        val params = url.parseParams()
        // This is null only when the method is called directly, because preprocess checks both
        // keys first.
        val pageId: String = params["yad_pageid"] ?: return null
        val impId: String = params["yad_impid"] ?: return null

        val receiver = object : VideoAdLoader.OnVideoAdLoadedListener() {
            // Each continuation is assigned inside its suspendCoroutine block before the matching
            // load call, and the loader callbacks read it to resume the waiting coroutine.
            lateinit var vastContinuation: Continuation<ByteArray>
            lateinit var vmapContinuation: Continuation<Vmap>
            private val vMapLoader = VmapLoader(context)
            private val vMapRequestConfiguration = VmapRequestConfiguration.Builder(pageId).build()
            private val videoLoader = VideoAdLoader(context).also {
                it.setOnVideoAdLoadedListener(this)
            }
            override fun onRawVideoAdLoaded(response: String?) {
                super.onRawVideoAdLoaded(response)
                // A null raw response fails the wait, which sends externalProvider to its
                // fallback.
                response?.let { vastContinuation.resume(it.toByteArray()) } ?:
                        vastContinuation.resumeWithException(Exception("Empty response"))
            }

            // Only the raw VAST text from onRawVideoAdLoaded is used; the parsed ads are ignored.
            override fun onVideoAdLoaded(vasts: MutableList<VideoAd>) {}

            override fun onVideoAdFailedToLoad(error: VideoAdError) {
                vastContinuation.resumeWithException(Exception(error.description))
            }

            suspend fun getContent(): String {
                val vmap = suspendCoroutine { cont ->
                    vmapContinuation = cont
                    vMapLoader.loadVmap(context, vMapRequestConfiguration)
                    vMapLoader.setOnVmapLoadedListener(object :
                        VmapLoader.OnVmapLoadedListener() {
                        override fun onVmapFailedToLoad(error: VmapError) {
                            vmapContinuation.resumeWithException(Exception(error.description))
                        }

                        override fun onVmapLoaded(vmap: Vmap) {
                            vmapContinuation.resume(vmap)
                        }
                    })
                }
                // first throws when no ad break's source id equals impId, and the catch below then
                // falls back to direct loading.
                val adBreak: AdBreak = vmap.adBreaks.first { it.adSource.id == impId }
                val vast: ByteArray = suspendCoroutine<ByteArray> { cont ->
                    vastContinuation = cont
                    try {
                        // Every query parameter of the original URL is passed on to the VAST
                        // request.
                        videoLoader.loadAd(context, VastRequestConfiguration.Builder(adBreak).setParameters(params).build())
                    } catch (e: Exception){
                        // A synchronous failure of loadAd must resume the continuation here, or no
                        // callback would resume it.
                        vastContinuation.resumeWithException(e)
                    }
                }
                return vast.let { String(vast) }
            }
        }

        try {
            val content = receiver.getContent()
            return VASTContentProvider.create(content, context)
        } catch(e: Exception) {
            // Fall back to loading the URL directly
            val forceHttps = settings.forceHttps
            return ownProvider(url, forceHttps)
        }
    }
}
