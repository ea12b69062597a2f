/*
 * Turns server JSON responses into app values. These are the region list, the channel list, and
 * single settings such as timeouts, a time-and-zone string, a hash and ad preroll flags. Each
 * static method reads its own keys and catches every exception, so a missing or malformed field
 * gives a fixed fallback instead of an error. The fallbacks differ by method: 0, an empty
 * RegionData, null, a constant, or true.
 */
package alnera.ru.jsonparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.RegionData;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONparser {

    public static int ParseUserAutoRegion(JSONObject response){
        try {
            return response.getInt("region_code");
        }catch (Exception e){}
        return 0;
    }

    private static final String RATE_KEY = "rate_timeout";


    public static RegionData ParseRegionDataFromJson(JSONObject jsonObject) {
        RegionData regionData = new RegionData();

        try {
            JSONArray array_regions = jsonObject.getJSONArray("regions");

            JSONObject obj;
            for (int j = 0; j < array_regions.length(); j++) {
                obj = array_regions.getJSONObject(j);
                int code = obj.getInt("code");
                regionData.addRegion(code, regionData.createRegion(code, obj.getString("name"), obj.getInt("channel")));
            }
        } catch (Exception e) {
            // A failure partway through the loop discards regions already added, so the caller
            // gets an empty RegionData, never a partial one.
            regionData = new RegionData();
        }

        return regionData;
    }


    public static ChannelList ParseChannelsFromJson(JSONObject jsonObject) {
        HashMap<String, Channel> channel_map = new HashMap<>();
        Channel channel;
        List<String> channel_list_ids = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("channels");

            for (int i = 0; i < array.length(); i++) {
                channel = new Channel(array.getJSONObject(i));
                // Channels with no stream source are skipped: url and cdn each null or empty.
                if ((channel.getUrl() == null || channel.getUrl().length() == 0)
                        && (channel.getCdn() == null || channel.getCdn().length() == 0)){
                    continue;
                }
                // A later channel with the same id replaces the earlier map entry, but its id is
                // appended again, so channel_list_ids can hold duplicates.
                channel_map.put(channel.getId(), channel);
                channel_list_ids.add(channel.getId());
            }
            return new ChannelList(channel_map, channel_list_ids);
        } catch (Exception e) {
            // Unlike the region parser, this returns null on failure, including when the channels
            // key is missing, so callers must check for null.
            return null;
        }
    }

    public static long parseTimeout(JSONObject response) {
        try {
            return response.getLong(RATE_KEY);
        } catch (Exception e) {
            return 259200L;
        }
    }

    public static String parseTz(JSONObject response) {
        try {
            JSONObject obj = response.getJSONObject("current_time");
            // Joins the two fields with a colon: time T and timezone Z give "T:Z". Returns null if
            // either field is missing.
            return obj.getString("time") + ":" + obj.getString("timezone");
        } catch (Exception e) {
            return null;
        }
    }

    public static String parseHash(JSONObject response) {
        try {
            return response.getString("hashsum");
        } catch (Exception e) {
            return null;
        }
    }

    public static int parseAdsTimeOut(JSONObject response){
        try
        {
            // Reads ads_global.preroll.epg_timer; if any step of that path fails, the stack trace
            // is printed and 45_000 is returned.
            return response.getJSONObject("ads_global").getJSONObject("preroll").getInt("epg_timer");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 45_000;
        }
    }

    public static boolean parseAdsSkipFirst(JSONObject response){
        try
        {
            // Uses the same path as parseAdsTimeOut; if skip_first cannot be read, the method
            // returns true.
            return response.getJSONObject("ads_global").getJSONObject("preroll").getBoolean("skip_first");
        }

        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
    }

}
