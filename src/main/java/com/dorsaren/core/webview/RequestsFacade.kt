/*
 * Routes manifest and segment requests to the page through MessagesFacade. A manifest request
 * first sends its URI to the page, then loads through ManifestLoader. A segment request is
 * classified with the configured type, quality and source functions. CDN segments, and segments
 * that arrive while too many requests are held, are refused with UnprocessedRequestException, so
 * the caller can fetch them another way.
 */
package com.dorsaren.core.webview

import com.dorsaren.core.SegmentSource
import com.dorsaren.core.TeleportConfiguration
import com.dorsaren.core.internal.RequestInternal
import com.dorsaren.core.internal.ResponseInternal
import com.dorsaren.core.utils.Log
import com.dorsaren.core.webview.messages.MessagesFacade

internal class RequestsFacade(
	private val messagesFacade: MessagesFacade,
	private val manifestLoader: ManifestLoader,
	private val requestsHolder: RequestsHolder,
	configuration: TeleportConfiguration,
) {
	private val segmentTypeGetter = configuration.segmentTypeGetter
	private val segmentResolver = configuration.segmentResolver
	private val qualityGetter = configuration.qualityGetter

	companion object{
		private const val SDK_SKIP_DOWNLOAD_PAYLOAD_FROM_NATIVE_BY_LIMIT = 2
	}

	fun release() {
		requestsHolder.clear()
	}

	suspend fun requestManifest(request: RequestInternal): ResponseInternal {
		messagesFacade.sendManifestMessage(request.uri)
		return manifestLoader.loadManifest(request)
	}

	suspend fun requestSegment(request: RequestInternal): ResponseInternal {

		val uri = request.uri
		val segmentType = segmentTypeGetter.invoke(uri)
		val segmentQuality = qualityGetter.invoke(uri)
		val type = segmentResolver.invoke(uri, segmentType, segmentQuality)

		if (type == SegmentSource.CDN) {
			throw UnprocessedRequestException("Source for segment is CDN")
		}

		// With the limit at 2, a request that arrives while two are already held sends a bypass
		// message for its URI and is then refused.
		if(requestsHolder.countRequests() >= SDK_SKIP_DOWNLOAD_PAYLOAD_FROM_NATIVE_BY_LIMIT) {
			Log.d { "SDK skip download from teleport by bypass: $SDK_SKIP_DOWNLOAD_PAYLOAD_FROM_NATIVE_BY_LIMIT count: ${requestsHolder.countRequests()}" }

			messagesFacade.sendBypassMessage(uri)
			throw UnprocessedRequestException("Sdk skip download payload from native by limit $SDK_SKIP_DOWNLOAD_PAYLOAD_FROM_NATIVE_BY_LIMIT ")
		}

		try {
			return messagesFacade.sendRequestSegmentMessage(request, segmentType, segmentQuality)
		} catch (exception: Exception) {
			throw UnprocessedRequestException(exception)
		}
	}
}
