package com.dorsaren.core.webview.requests

import kotlinx.coroutines.sync.withLock

/**
 * Marks the holder's request as closed; once JS has closed it too,
 * the buffer is closed and the holder is dropped from the requests.
 */
internal suspend fun closeHolder(holder: SegmentRequestHolder, requestsController: RequestsControllerImpl) {
    holder.isClosedRequest = true
    // The buffer is closed and the holder removed only once JS has closed too. Otherwise the flag
    // alone records this side's close.
    if (holder.isClosedFromJs) {
        holder.buffer?.close()
        // The requests collection is shared, so removal goes through the controller's mutex.
        requestsController.mutex.withLock {
            requestsController.requests.remove(holder)
        }
    }
}
