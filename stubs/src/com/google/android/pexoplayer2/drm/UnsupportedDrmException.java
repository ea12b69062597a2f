// Stand-in for com.google.android.pexoplayer2 (a repackaged ExoPlayer 2, no public coordinates): not the real library.
// ExoPlayer 2.19.1's class of this name is final, so this one mirrors it: a checked exception with a reason.
package com.google.android.pexoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("DRM scheme not supported, reason " + reason);
        this.reason = reason;
    }
}
