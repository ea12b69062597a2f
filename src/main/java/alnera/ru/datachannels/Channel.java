/*
 * Builds a serializable channel from one playlist JSON object. String fields become null when the
 * key is absent or JSON null; booleans and the time zone fall back to false or 0. A ForeignPlayer
 * is built only when foreign_player is an object, and its permission flag comes from the outer
 * object. After construction, only url, cdn, the favourite flag and the current and next
 * programmes can change, through their setters.
 */
package alnera.ru.datachannels;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One channel of the playlist (api/v3/playlist, "channels[]"). Keys as the playlist JSON names them;
 * a missing key leaves its field null (JSONparser skips channels with neither url nor cdn).
 */
public class Channel implements Serializable {
    private String id;
    private String name_ru;
    private String image;
    private String url;
    private String url_sound;
    private String cdn;
    private String href;
    private boolean is_foreign;
    private boolean hasEpg;
    private int timeZone;
    private ForeignPlayer foreignPlayer;
    /**
     * Not read from JSON: false until setFav_flag is called.
     */
    private boolean fav_flag;
    /**
     * Filled in later through the setters; both are null until then.
     */
    private EpgProgramm currentProgram;
    private EpgProgramm nextCurrentProgram;

    /**
     * json must not be null. The opt calls do not throw on absent keys, so a partial object still
     * yields a Channel.
     */
    public Channel(JSONObject json) {
        id = getString(json, "id");
        name_ru = getString(json, "name_ru");
        image = getString(json, "image");
        url = getString(json, "url");
        url_sound = getString(json, "url_sound");
        cdn = getString(json, "cdn");
        href = getString(json, "href");
        // optBoolean gives false when the key is absent or its value cannot be read as a boolean.
        is_foreign = json.optBoolean("is_foreign");
        hasEpg = json.optBoolean("hasEpg");
        // Read from the lowercase key timezone. Gives 0 when it is absent or not numeric.
        timeZone = json.optInt("timezone");
        JSONObject foreign = json.optJSONObject("foreign_player");
        if (foreign != null) {
            // use_foreign_player is read from the channel object, not from inside foreign_player.
            foreignPlayer = new ForeignPlayer(getString(foreign, "sdk"), getString(foreign, "url"),
                    json.optBoolean("use_foreign_player"));
        }
    }

    /**
     * isNull is true for both an absent key and JSON null, so both give Java null. optString alone
     * would give an empty string and the text "null" instead. Non-string values come back as text,
     * for example an id of 42 becomes "42".
     */
    private static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getId() { return id; }
    public String getName_ru() { return name_ru; }
    public String getImage() { return image; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUrl_sound() { return url_sound; }
    public String getCdn() { return cdn; }
    public void setCdn(String cdn) { this.cdn = cdn; }
    public String getHref() { return href; }
    public boolean getIs_foreign() { return is_foreign; }
    public boolean getHasEpg() { return hasEpg; }
    public int getTimeZone() { return timeZone; }
    public ForeignPlayer getForeignPlayer() { return foreignPlayer; }
    public boolean getFav_flag() { return fav_flag; }
    public void setFav_flag(boolean fav_flag) { this.fav_flag = fav_flag; }
    public EpgProgramm getCurrentProgram() { return currentProgram; }
    public void setCurrentProgram(EpgProgramm currentProgram) { this.currentProgram = currentProgram; }
    public EpgProgramm getNextCurrentProgram() { return nextCurrentProgram; }
    public void setNextCurrentProgram(EpgProgramm nextCurrentProgram) { this.nextCurrentProgram = nextCurrentProgram; }

    /** The channel's own player ("foreign_player": sdk and url), allowed by "use_foreign_player". */
    public static class ForeignPlayer implements Serializable {
        private final String sdk;
        private final String url;
        /**
         * Copied from the channel's use_foreign_player; false when that key is absent.
         */
        private final boolean canUseForeignPlayer;

        public ForeignPlayer(String sdk, String url, boolean canUseForeignPlayer) {
            this.sdk = sdk;
            this.url = url;
            this.canUseForeignPlayer = canUseForeignPlayer;
        }

        public String getSdk() { return sdk; }
        public String getUrl() { return url; }
        public boolean isCanUseForeignPlayer() { return canUseForeignPlayer; }
    }
}
