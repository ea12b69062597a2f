/*
 * IOException whose message names the segment and the timeout that elapsed.
 */
package com.dorsaren.core.webview.segment_buffer

import com.dorsaren.core.SegmentId
import java.io.IOException

internal class ReadTimeoutException(
    segmentId: SegmentId,
    timeout: Long
) : IOException("Failed get segment:$segmentId by timeout: $timeout")
