/*
 * Pairs each of sixteen event constants with a fixed string read through getValue, and keeps one
 * shared list of all of them built when the class loads. The sixteen strings are all distinct, so
 * a given string matches at most one constant.
 */
package tv.alnera.vitrinaevents.valvoroAnalytics.data.valvoroData;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ValvoroDuplicateEventsEnum {
    /**
     * The string does not always follow the constant name, as here and for AD_ERROR, so code
     * matching incoming strings must compare against getValue rather than name().
     */
    AD_CREATIVE_CLICK("advert_click"),
    AD_CREATIVE_END("client_creative_end"),
    AD_CREATIVE_LOADED("ad_creative_loaded"),
    AD_CREATIVE_SKIP("client_ad_block_skip"),
    AD_CREATIVE_START("client_creative_start"),
    AD_CREATIVE_VAST_LOADED("ad_creative_vast_loaded"),
    AD_ERROR("adserror"),
    AD_REQUEST_NO_WRAPPER("ad_request_no_wrapper"),
    TVIS_CREATIVE_END("tvis_creative_end"),
    TVIS_CREATIVE_EXPANDED("tvis_creative_expanded"),
    TVIS_CREATIVE_START("tvis_creative_start"),
    TVIS_ERROR("tvis_error"),
    TVIS_REQUEST_NO_WRAPPER("tvis_request_no_wrapper"),
    SOC_DEM_ERROR("socdem_error"),
    SOC_DEM_LOAD("socdem_load"),
    SOC_DEM_REQUEST("socdem_request");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String value;

    ValvoroDuplicateEventsEnum(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    @NotNull
    public static EnumEntries<ValvoroDuplicateEventsEnum> getEntries() {
        return $ENTRIES;
    }
}
