/*
 * Receives the id of a segment whose buffer closed, with aborted reads and ordinary closes
 * reported separately.
 */
package com.dorsaren.core.webview;

import com.dorsaren.core.SegmentId;

import org.jetbrains.annotations.NotNull;

public interface OnBufferCloseListener {
    void onAbortReadClose(@NotNull SegmentId segmentId);

    void onSegmentBufferClose(@NotNull SegmentId segmentId);
}
