/*
 * Represents one programme-guide entry whose start, stop, title and description are all kept as
 * strings. Four constructors fill it: a placeholder with only a title, numeric times turned into
 * decimal strings, and two JSON layouts that differ only in which keys hold the times. A key that
 * is missing, or that getString rejects, leaves its field null instead of throwing.
 */
package alnera.ru.datachannels;

import java.io.Serializable;

import org.json.JSONObject;

public class EpgProgramm implements Serializable {
    private String timestart;
    private String timestop;
    private String title;
    private String desc;

    /**
     * Placeholder entry: only the title is set, so both times read as null.
     */
    public EpgProgramm(String loading) {
        this.timestart = null;
        this.timestop = null;
        this.title = loading;
        this.desc = null;
    }

    public EpgProgramm(long timestart, long timestop, String title, String desc) {
        this.timestart = String.valueOf(timestart);
        this.timestop = String.valueOf(timestop);
        this.title = title;
        this.desc = desc;
    }

    public EpgProgramm(JSONObject jsonObject) {
        this.timestart = setObjectFromJsonObject(jsonObject, "begin");
        this.timestop = setObjectFromJsonObject(jsonObject, "end");
        this.title = setObjectFromJsonObject(jsonObject, "title");
        this.desc = setObjectFromJsonObject(jsonObject, "desc");
    }

    /**
     * formatB only selects this overload; its value is never read.
     */
    public EpgProgramm(JSONObject jsonObject, boolean formatB) {
        this.timestart = setObjectFromJsonObject(jsonObject, "timestart");
        this.timestop = setObjectFromJsonObject(jsonObject, "timestop");
        this.title = setObjectFromJsonObject(jsonObject, "title");
        this.desc = setObjectFromJsonObject(jsonObject, "desc");
    }

    private String setObjectFromJsonObject(JSONObject jsonObject, String id) {
        try {
            return jsonObject.getString(id);
        } catch (Exception e) {
            return null;
        }
    }

    public String getTimestart() {
        return timestart;
    }

    public String getTimestop() {
        return timestop;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
