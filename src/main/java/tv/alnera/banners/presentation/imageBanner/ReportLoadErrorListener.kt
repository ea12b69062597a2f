/*
 * Adapts Coil's ImageRequest.Listener to a single callback: the given lambda runs on every
 * onError, while start, cancel and success events are ignored.
 */
package tv.alnera.banners.presentation.imageBanner

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

class ReportLoadErrorListener(
    private val reportLoadError: () -> Unit
): ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {}
    override fun onCancel(request: ImageRequest) {}
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {}
    override fun onError(request: ImageRequest, result: ErrorResult) {
        reportLoadError()
    }
}
