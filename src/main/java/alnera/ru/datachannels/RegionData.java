/*
 * Collects regions keyed by code, plus a list of codes in the order they were first added.
 * createRegion only builds a Region; addRegion stores it. Callers read a region by taking codes
 * from getRegionCodeList and looking each one up with getRegionFromRegionCode.
 */
package alnera.ru.datachannels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The regions that client settings offer ("regions[]": code, name, channel), in server order. */
public class RegionData implements Serializable {
    private final Map<Integer, Region> regions = new HashMap<>();
    private final List<Integer> regionCodeList = new ArrayList<>();

    public Region createRegion(int code, String name, int channel) {
        return new Region(code, name, channel);
    }

    public void addRegion(int code, Region region) {
        // put returns the previous Region, so a code that already held one is replaced in the map
        // but not listed again. Example: adding code 5, then 7, then 5 leaves the list as 5, 7,
        // holding the second Region for 5.
        if (regions.put(code, region) == null) {
            regionCodeList.add(code);
        }
    }

    /**
     * Counts codes in the list, so a replaced duplicate is counted once.
     */
    public int getRegionsSize() { return regionCodeList.size(); }

    public List<Integer> getRegionCodeList() { return regionCodeList; }

    /**
     * Returns null for a code that was never added.
     */
    public Region getRegionFromRegionCode(int code) { return regions.get(code); }

    public static class Region implements Serializable {
        private final int region_code;
        private final String region_name;
        private final int channel;

        public Region(int region_code, String region_name, int channel) {
            this.region_code = region_code;
            this.region_name = region_name;
            this.channel = channel;
        }

        public int getRegion_code() { return region_code; }
        public String getRegion_name() { return region_name; }
    }
}
