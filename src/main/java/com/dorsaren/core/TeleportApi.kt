/*
 * Builds one fixed object graph from a Context and a TeleportConfiguration and exposes it through
 * a few delegating calls. execute passes requests to a RequestsDispatcher that wraps a
 * WebRequestHandler, which joins the WebViewFacade with an HTTP handler built on
 * OkHttpProvider.INSTANCE. Buffering and peering-mode calls go straight to that same facade
 * instance, so they share it with the request path, while release reaches the dispatcher only.
 */
package com.dorsaren.core

import android.content.Context

import androidx.annotation.AnyThread

import com.squareup.moshi.Moshi
import com.dorsaren.core.http.HttpRequestHandler
import com.dorsaren.core.metrics.DummyTimeMilestoneMeasurer
import com.dorsaren.core.metrics.TimeMilestoneMeasurer
import com.dorsaren.core.utils.SchedulersProvider
import com.dorsaren.core.utils.SchedulersProviderImpl
import com.dorsaren.core.utils.Time
import com.dorsaren.core.utils.moshi.buildConfigured
import com.dorsaren.core.webview.WebRequestHandler
import com.dorsaren.core.webview.WebViewFacade

@AnyThread
class TeleportApi(
    context: Context,
    configuration: TeleportConfiguration
) {

    private val httpRequestHandler =
        HttpRequestHandler(OkHttpProvider.INSTANCE)
    private val moshi: Moshi = Moshi.Builder().buildConfigured()
    private val time = Time()
    /**
     * Fixed here, since no constructor argument can replace it.
     */
    private val timeMilestoneMeasurer: TimeMilestoneMeasurer = DummyTimeMilestoneMeasurer
    private val schedulersProvider: SchedulersProvider = SchedulersProviderImpl()
    private val webViewFacade =
        WebViewFacade(
            context,
            configuration,
            moshi,
            timeMilestoneMeasurer,
            time,
            schedulersProvider
        )
    private val webViewRequestHandler =
        WebRequestHandler(webViewFacade, httpRequestHandler)
    private val dispatcher = RequestsDispatcher(webViewRequestHandler)

    fun buffering() = webViewFacade.buffering()

    @Throws(TeleportRequestException::class)
    fun execute(request: TeleportRequest): TeleportResponse = dispatcher.execute(request)

    fun getPeeringMode(onPeeringMode: (PeeringMode) -> Unit) {
        webViewFacade.requestPeeringMode(onPeeringMode)
    }

    fun release() = dispatcher.release()

    fun setPeeringMode(mode: PeeringMode) {
        webViewFacade.setPeeringMode(mode)
    }
}
