// Stand-in for the Yandex Mobile Ads SDK (com.yandex.android:mobileads, old video API), not the real SDK:
// a VAST MediaFile.
package com.yandex.mobile.ads.video.models.ad;

public final class MediaFile {

    private final String uri;
    private final String mimeType;
    private final int width;
    private final int height;

    public MediaFile(String uri, String mimeType, int width, int height) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public String getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
