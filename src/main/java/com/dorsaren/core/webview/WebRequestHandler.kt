/*
 * Serves each request through the WebView path first. When that path refuses with
 * UnprocessedRequestException, the same request goes to the plain HTTP handler. Any other
 * exception becomes an error result.
 */
package com.dorsaren.core.webview

import com.dorsaren.core.http.HandlerResult
import com.dorsaren.core.http.HttpRequestHandler
import com.dorsaren.core.http.RequestHandler
import com.dorsaren.core.internal.RequestInternal
import java.io.IOException

internal class WebRequestHandler(
  private val webViewFacade: WebViewFacade,
  private val httpRequestHandler: HttpRequestHandler
) : RequestHandler {
  @Throws(IOException::class)
  override suspend fun handle(request: RequestInternal): HandlerResult = try {
    val response = webViewFacade.request(request)
    HandlerResult.Success(response)
  } catch (cant: UnprocessedRequestException) {
    android.util.Log.d("TLPRT_ANDRD", cant.message ?: "")

    // skip request cause it can't process
    httpRequestHandler.handle(request)
  } catch (exception: Exception) {
    HandlerResult.Error(exception)
  }

  /**
   * Only the WebView side is released here; the HTTP handler is left as it is.
   */
  override fun release() {
    webViewFacade.release()
  }
}
