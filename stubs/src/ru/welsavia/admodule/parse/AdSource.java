// Stand-in for the player's ad module ru.welsavia.admodule (not served): not the real SDK.
package ru.welsavia.admodule.parse;

/**
 * One media file of a VAST linear creative. The bitrate is in bits per second.
 */
public class AdSource {

    private final String url;
    private final long bitrate;

    public AdSource(String url, long bitrate) {
        this.url = url;
        this.bitrate = bitrate;
    }

    public String getUrl() {
        return url;
    }

    public long getBitrate() {
        return bitrate;
    }
}
