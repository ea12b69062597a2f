package com.dorsaren.core.webview.segment_buffer

import com.dorsaren.core.SegmentId

import java.io.IOException

/**
 * The player stopped reading the segment before it was complete.
 */
class ReadAbortException(segmentId: SegmentId) : IOException("Read abort segment:$segmentId")
