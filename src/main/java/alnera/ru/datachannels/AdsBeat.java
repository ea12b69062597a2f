/*
 * Holds per-channel ad-break settings: a map of AdsBeatChannel entries plus one default entry.
 * Both are passed in once through the constructor and read back through getters; there are no
 * setters. Each entry carries a channel id, an enabled flag and two link strings. Both classes are
 * Serializable, so an instance can be stored or passed whole.
 */
package alnera.ru.datachannels;

import java.io.Serializable;
import java.util.HashMap;

public class AdsBeat implements Serializable {

    /**
     * The getter returns this map instance directly, so callers share it and see each other's
     * changes.
     */
    private HashMap<String, AdsBeatChannel> adsBeatsChannelList;
    private AdsBeatChannel defaultAdsBeat;

    public AdsBeat(HashMap<String, AdsBeatChannel> adsBeatsChannelList, AdsBeatChannel defaultAdsBeat) {
        this.adsBeatsChannelList = adsBeatsChannelList;
        this.defaultAdsBeat = defaultAdsBeat;
    }

    public HashMap<String, AdsBeatChannel> getAdsBeatsChannelList() {
        return adsBeatsChannelList;
    }

    public AdsBeatChannel getDefaultAdsBeat() {
        return defaultAdsBeat;
    }

    public static class AdsBeatChannel implements Serializable {

        private String channel_id;
        private boolean enabled;
        private String link;
        private String link_sound;

        public AdsBeatChannel(String channel_id, boolean enabled, String link, String link_sound) {
            this.channel_id = channel_id;
            this.enabled = enabled;
            this.link = link;
            this.link_sound = link_sound;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public String getLink() {
            return link;
        }

        public String getLink_sound() {
            return link_sound;
        }
    }

}
