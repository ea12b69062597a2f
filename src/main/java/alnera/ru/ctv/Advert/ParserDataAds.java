/*
 * Turns ad settings JSON into model objects: a list of midroll channel ids, an AdsBeat table of
 * per-channel beat links with a global default, and DataAds bundles of parallel lists. The four
 * public DataAds entry points differ only in two switches passed to parseAds. One picks the ads or
 * ads_midroll array; the other picks main logic, which keeps entries with an empty channels array,
 * or target logic, which keeps entries that list channels. parseAds keeps only SDK types meant for
 * the device kind and rewrites IMA URLs. Each method catches its own failures instead of throwing.
 */
package alnera.ru.ctv.Advert;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alnera.ru.ctv.Advert.UrlReplaces.HyperAudienceUrlAdds;
import alnera.ru.ctv.Advert.UrlReplaces.RuformUrlAdds;
import alnera.ru.datachannels.AdsBeat;
import alnera.ru.datachannels.DataAds;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserDataAds {

    /**
     * Keys read from the settings JSON; the SDK names are also values compared against type_sdk
     * and stored as tags in DataAds.
     */
    private static final String ADS = "ads";
    private static final String ADS_MIDROLL = "ads_midroll";
    private static final String ADS_BEAT = "ads_beat";
    private static final String ADS_BEAT_DEFAULT = "ads_beat_global";
    private static final String ENABLED = "enabled";
    private static final String TYPE_SDK = "type_sdk";
    private static final String TYPE_IDENTITY = "type_identity";
    private static final String LINK = "link";
    private static final String LINK_SOUND = "link_sound";
    private static final String CHANNELS = "channels";
    private static final String CODE = "code";
    private static final String TYPE_BLOCK = "type_block";
    private static final String ID = "id";
    private static final String DEFAULT = "default";
    private static final String URL = "url";
    private static final String GOOGLE = "google";
    private static final String ADFOX = "adfox";
    private static final String MYTARGET = "mytarget";
    private static final String IMA = "ima";
    private static final String IMA_TV = "ima_tv";
    private static final String HYPER_AUDIENCE = "hyperaudience";
    private static final String RUFORM = "ruform";
    private static final String MIDROLL_CHANNELS = "midroll_channels";


    /**
     * Copies midroll_channels as strings; a missing key or an unreadable element discards every id
     * read so far and returns an empty list, never null.
     */
    public static List<String> parseMidrollChannels(JSONObject jsonObject) {

        try {
            List<String> midChannels = new ArrayList<>();
            JSONArray midrollChannels = jsonObject.getJSONArray(MIDROLL_CHANNELS);

            for (int i = 0; i < midrollChannels.length(); i++) {
                String idChannel = midrollChannels.getString(i);
                midChannels.add(idChannel);
            }

            return midChannels;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Builds one AdsBeatChannel per ads_beat element, keyed by its id, plus a default from
     * ads_beat_global. If either key is missing, the outer catch leaves an empty map and a null
     * default. Because ads_beat_global is read before the loop, a missing default also skips every
     * channel. An AdsBeat object is always returned.
     */
    public static AdsBeat parseBeatFromClientSettings(JSONObject jsonObject) {

        HashMap<String, AdsBeat.AdsBeatChannel> channels = new HashMap<>();
        AdsBeat.AdsBeatChannel defaultBeatChannel = null;

        try {
            JSONArray beatChannels = jsonObject.getJSONArray(ADS_BEAT);
            JSONObject beatDefault = jsonObject.getJSONObject(ADS_BEAT_DEFAULT);

            try {
                // The default has a null id; if enabled, link or link_sound is absent, the default
                // stays null rather than being partly filled.
                defaultBeatChannel = new AdsBeat.AdsBeatChannel(
                        null,
                        beatDefault.getBoolean(ENABLED),
                        beatDefault.getString(LINK),
                        beatDefault.getString(LINK_SOUND)
                );
            } catch (Exception e) {

            }

            // Each field is read in its own try, so a missing key only leaves that field at its
            // fallback: null for id and both links, true for enabled.
            for (int i = 0; i < beatChannels.length(); i++) {
                String id = null;
                boolean enabled = true;
                String link = null;
                String linkSound = null;

                try {
                    id = beatChannels.getJSONObject(i).getString(ID);
                } catch (Exception e) {

                }

                try {
                    enabled = beatChannels.getJSONObject(i).getBoolean(ENABLED);
                } catch (Exception e) {

                }

                try {
                    link = beatChannels.getJSONObject(i).getString(LINK);
                } catch (Exception e) {

                }

                try {
                    linkSound = beatChannels.getJSONObject(i).getString(LINK_SOUND);
                } catch (Exception e) {

                }

                AdsBeat.AdsBeatChannel beatChannel = new AdsBeat.AdsBeatChannel(id, enabled, link, linkSound);

                // HashMap accepts a null key, so elements without an id share one null entry, and
                // a repeated id is overwritten by the later element; for example
                // [{"id":"a"},{"id":"a","enabled":false}] leaves one entry "a" with enabled false
                // and null links.
                channels.put(id, beatChannel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new AdsBeat(channels, defaultBeatChannel);
    }

    /**
     * Midroll with main logic: reads ads_midroll and keeps only entries with no channels.
     */
    public static DataAds parseMidAdsMainLogics(Context context, JSONObject jsonObject, boolean isTV) {
        return parseAds(context, jsonObject, isTV, PrerollType.MainAdsAlgorytm, PositionType.Mid35Position);
    }

    /**
     * Midroll with target logic: reads ads_midroll, keeps only entries that list channels, and
     * records those channels.
     */
    public static DataAds parseMidAdsTargetChannelLogics(Context context, JSONObject jsonObject, boolean isTV) {
        return parseAds(context, jsonObject, isTV, PrerollType.TargetAdsAlgorytm, PositionType.Mid35Position);
    }

    /**
     * Preroll with main logic: reads ads and keeps only entries with no channels.
     */
    public static DataAds parseAdsMainLogics(Context context, JSONObject jsonObject, boolean isTV) {
        return parseAds(context, jsonObject, isTV, PrerollType.MainAdsAlgorytm, PositionType.MainPosition);
    }

    /**
     * Preroll with target logic: reads ads, keeps only entries that list channels, and records
     * those channels.
     */
    public static DataAds parseAdsTargetChannelLogics(Context context, JSONObject jsonObject, boolean isTV) {
        return parseAds(context, jsonObject, isTV, PrerollType.TargetAdsAlgorytm, PositionType.MainPosition);
    }

    /**
     * Every accepted case appends to the first six lists together, so index k in each of them
     * describes the same ad. typeChannelReg is filled only under target logic, so under main logic
     * it stays empty. Any exception, including one from an entry that would later be filtered out,
     * abandons the whole array and returns null, discarding ads already gathered.
     */
    private static DataAds parseAds(Context context, JSONObject jsonObject, boolean isTV,
                                    PrerollType prerollType, PositionType position) {

        List<String> typeTag = new ArrayList<>();
        List<String> typeUrl = new ArrayList<>();
        List<String> typeIdentity = new ArrayList<>();
        List<String> typeGuid = new ArrayList<>();
        List<Integer> typeBlock = new ArrayList<>();
        List<String> typeId = new ArrayList<>();
        List<List<String>> typeChannelReg = new ArrayList<>();

        DataAds dataAds = null;

        try {
            JSONArray jsonAds;
            JSONObject jsonObjectAds;
            String typeSdk;
            String typeIdentityStr;
            JSONArray channelReg;
            boolean getAll;
            int longChannels;

            if (position == PositionType.MainPosition) {
                jsonAds = jsonObject.getJSONArray(ADS);
            } else {
                jsonAds = jsonObject.getJSONArray(ADS_MIDROLL);
            }

            for (int i = 0; i < jsonAds.length(); i++) {
                jsonObjectAds = jsonAds.getJSONObject(i);
                typeSdk = jsonObjectAds.getString(TYPE_SDK);
                // type_identity and channels are required on every entry, even one whose SDK type
                // is then skipped, so if either is missing on any entry the whole parse fails.
                typeIdentityStr = jsonObjectAds.getString(TYPE_IDENTITY);

                channelReg = jsonObjectAds.getJSONArray(CHANNELS);

                longChannels = channelReg.length();

                // Main logic keeps only entries with no channels and target logic only entries
                // with at least one; for example channels [] is kept by main and skipped by
                // target, and ["101"] is the reverse.
                if (prerollType == PrerollType.MainAdsAlgorytm) { // значит тут -> Используем основные алгоритмы
                    getAll = longChannels == 0;
                } else {
                    getAll = longChannels > 0;
                }

                if (getAll) {
                    // Non-TV devices take google, adfox, mytarget and ima; any other type_sdk
                    // value, including ima_tv, matches no case and is dropped without error.
                    if (!isTV) {
                        switch (typeSdk) {
                            case GOOGLE:
                                typeTag.add(GOOGLE);
                                // SDK-based types carry no URL, so the string "default" keeps
                                // typeUrl aligned with the other lists.
                                typeUrl.add(DEFAULT);
                                typeIdentity.add(jsonObjectAds.getString(TYPE_IDENTITY));
                                typeGuid.add(jsonObjectAds.getString(CODE));
                                typeBlock.add(jsonObjectAds.getInt(TYPE_BLOCK));
                                typeId.add(jsonObjectAds.getString(ID));
                                // The entry's channel ids are copied as strings, giving
                                // typeChannelReg one list per accepted ad in the same order as the
                                // other lists.
                                if (prerollType == PrerollType.TargetAdsAlgorytm && getAll) {
                                    List<String> listChannels = new ArrayList<>();
                                    for (int j = 0; j < longChannels; j++) {
                                        listChannels.add(channelReg.getString(j));
                                    }
                                    typeChannelReg.add(listChannels);
                                }
                                break;
                            case ADFOX:
                                typeTag.add(ADFOX);
                                typeUrl.add(DEFAULT);
                                typeIdentity.add(jsonObjectAds.getString(TYPE_IDENTITY));
                                typeGuid.add(jsonObjectAds.getString(CODE));
                                typeBlock.add(jsonObjectAds.getInt(TYPE_BLOCK));
                                typeId.add(jsonObjectAds.getString(ID));
                                if (prerollType == PrerollType.TargetAdsAlgorytm && getAll) {
                                    List<String> listChannels = new ArrayList<>();
                                    for (int j = 0; j < longChannels; j++) {
                                        listChannels.add(channelReg.getString(j));
                                    }
                                    typeChannelReg.add(listChannels);
                                }
                                break;
                            case MYTARGET:
                                typeTag.add(MYTARGET);
                                typeUrl.add(DEFAULT);
                                typeIdentity.add(jsonObjectAds.getString(TYPE_IDENTITY));
                                typeGuid.add(jsonObjectAds.getString(CODE));
                                typeBlock.add(jsonObjectAds.getInt(TYPE_BLOCK));
                                typeId.add(jsonObjectAds.getString(ID));
                                if (prerollType == PrerollType.TargetAdsAlgorytm && getAll) {
                                    List<String> listChannels = new ArrayList<>();
                                    for (int j = 0; j < longChannels; j++) {
                                        listChannels.add(channelReg.getString(j));
                                    }
                                    typeChannelReg.add(listChannels);
                                }
                                break;
                            case IMA:
                                typeTag.add(IMA);
                                // IMA entries read a url field, which parseUrlIma may rewrite
                                // depending on the identity string.
                                typeUrl.add(parseUrlIma(context, jsonObjectAds.getString(URL), typeIdentityStr));
                                typeIdentity.add(typeIdentityStr);
                                typeGuid.add(jsonObjectAds.getString(CODE));
                                typeBlock.add(jsonObjectAds.getInt(TYPE_BLOCK));
                                typeId.add(jsonObjectAds.getString(ID));
                                if (prerollType == PrerollType.TargetAdsAlgorytm && getAll) {
                                    List<String> listChannels = new ArrayList<>();
                                    for (int j = 0; j < longChannels; j++) {
                                        listChannels.add(channelReg.getString(j));
                                    }
                                    typeChannelReg.add(listChannels);
                                }
                                break;
                        }
                    } else {
                        // TV devices accept only ima_tv, and every other type_sdk value is
                        // skipped.
                        switch (typeSdk) {
                            case IMA_TV:
                                typeTag.add(IMA_TV);
                                typeUrl.add(parseUrlIma(context, jsonObjectAds.getString(URL), typeIdentityStr));
                                typeIdentity.add(typeIdentityStr);
                                typeGuid.add(jsonObjectAds.getString(CODE));
                                typeBlock.add(jsonObjectAds.getInt(TYPE_BLOCK));
                                typeId.add(jsonObjectAds.getString(ID));
                                if (prerollType == PrerollType.TargetAdsAlgorytm && getAll) {
                                    List<String> listChannels = new ArrayList<>();
                                    for (int j = 0; j < longChannels; j++) {
                                        listChannels.add(channelReg.getString(j));
                                    }
                                    typeChannelReg.add(listChannels);
                                }
                                break;
                        }
                    }
                }
            }

            dataAds = new DataAds(typeTag, typeUrl, typeIdentity, typeGuid, typeBlock, typeId, typeChannelReg);

        } catch (Exception e) {

        }

        return dataAds;
    }

    /**
     * The identity is trimmed and matched by substring, hyperaudience first. An identity
     * containing both names gets only the HyperAudience rewrite, and any other identity returns
     * the URL unchanged.
     */
    private static String parseUrlIma(Context context, String url, String typeIdentity) {
        String newUrl = url;
        if (typeIdentity.trim().contains(HYPER_AUDIENCE)) {
            newUrl = HyperAudienceUrlAdds.replaceUrlFromParams(context, newUrl);
        } else if(typeIdentity.trim().contains(RUFORM)) {
            newUrl = RuformUrlAdds.replaceUrlFromParams(context, newUrl);
        }
        return newUrl;
    }

    /**
     * Decides which entries parseAds keeps, based on whether their channels array is empty.
     */
    private enum PrerollType {
        MainAdsAlgorytm, // основные алгоритмы
        TargetAdsAlgorytm // теговые алгоритманы
    }

    /**
     * Decides whether parseAds reads the ads array or the ads_midroll array.
     */
    private enum PositionType {
        MainPosition,
        Mid35Position
    }

}
