// Stand-in for play-services-ads' FullScreenContentCallback (not in play-services-ads 19.0.1, the newest
// served version whose API classes are served), not the real library. No ad is ever shown here, so no
// SDK code calls these; they are the hooks that a full-screen ad would call.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdClicked() {
    }
}
