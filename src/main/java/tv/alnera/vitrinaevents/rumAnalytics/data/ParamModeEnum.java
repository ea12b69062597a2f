/*
 * Pairs each playback mode constant with a fixed lowercase string and keeps one shared list of all
 * three constants.
 */
package tv.alnera.vitrinaevents.rumAnalytics.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ParamModeEnum {
    MODE_LIVE("live"),
    MODE_DVR("dvr"),
    MODE_VOD("vod");

    /**
     * Created once from values(), in declaration order; getEntries returns this same instance on
     * each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    ParamModeEnum(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    @NotNull
    public static EnumEntries<ParamModeEnum> getEntries() {
        return $ENTRIES;
    }
}
