/*
 * Feeds hand-written JSON to JSONparser's static methods and checks each branch. It covers which
 * playlist channels are kept and how duplicates and foreign players come out, when a playlist
 * yields null, the defaults used for missing or malformed client settings, and how regions with
 * duplicate codes or a bad entry are handled.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;
import alnera.ru.datachannels.RegionData;
import alnera.ru.jsonparser.JSONparser;

/** The playlist and client-settings parser: its branches and error paths. */
public class JSONparserTest {

    @Test
    public void playlistKeepsEveryChannelWithAStreamSource() throws Exception {
        // Channels 3 and 4 are dropped because neither has a non-empty url or cdn. Channel 1
        // appears twice.
        ChannelList list = JSONparser.ParseChannelsFromJson(new JSONObject("{\"channels\":["
                + "{\"id\":\"1\",\"name_ru\":\"Один\",\"url\":\"https://s/1.m3u8\",\"hasEpg\":true,\"timezone\":5},"
                + "{\"id\":\"2\",\"name_ru\":\"Только CDN\",\"cdn\":\"https://c/2.m3u8\"},"
                + "{\"id\":\"3\",\"url\":\"\",\"cdn\":\"\"},"
                + "{\"id\":\"4\",\"url\":null},"
                + "{\"id\":\"5\",\"url\":\"https://s/5\",\"is_foreign\":true,\"use_foreign_player\":true,"
                + "\"foreign_player\":{\"sdk\":\"web\",\"url\":\"https://f/5\"}},"
                + "{\"id\":\"1\",\"name_ru\":\"Один снова\",\"url\":\"https://s/1b.m3u8\"}]}"));
        // The id list keeps both copies of "1", giving four ids. The map has three entries,
        // because the later "1" replaced the first.
        assertEquals("[1, 2, 5, 1]", list.getIds().toString());
        assertEquals(3, list.getChannelList().size());
        Channel cdnOnly = list.getChannelList().get("2");
        // A channel with only a cdn keeps a null url.
        assertNull(cdnOnly.getUrl());
        assertEquals("https://c/2.m3u8", cdnOnly.getCdn());
        Channel one = list.getChannelList().get("1");
        assertEquals("Один снова", one.getName_ru());
        // The later copy of channel 1 has no hasEpg, so it reads false even though the first copy
        // had true.
        assertFalse(one.getHasEpg());
        Channel foreign = list.getChannelList().get("5");
        assertTrue(foreign.getIs_foreign());
        assertEquals("web", foreign.getForeignPlayer().getSdk());
        // The foreign player is usable here because both is_foreign and use_foreign_player are
        // true.
        assertTrue(foreign.getForeignPlayer().isCanUseForeignPlayer());
        assertNull(one.getForeignPlayer());
    }

    @Test
    public void playlistWithoutAChannelArrayIsNull() throws Exception {
        // A missing key, a non-array value, or an array holding a non-object all give null. An
        // empty array gives an empty list, not null.
        assertNull(JSONparser.ParseChannelsFromJson(new JSONObject("{}")));
        assertNull(JSONparser.ParseChannelsFromJson(new JSONObject("{\"channels\":{}}")));
        assertNull(JSONparser.ParseChannelsFromJson(new JSONObject("{\"channels\":[1]}")));
        assertTrue(JSONparser.ParseChannelsFromJson(new JSONObject("{\"channels\":[]}")).getIds().isEmpty());
    }

    @Test
    public void clientSettingsValuesFallBackToTheirDefaults() throws Exception {
        JSONObject full = new JSONObject("{\"rate_timeout\":60,\"hashsum\":\"h\",\"region_code\":66,"
                + "\"current_time\":{\"time\":\"100\",\"timezone\":\"5\"},"
                + "\"ads_global\":{\"preroll\":{\"epg_timer\":30,\"skip_first\":false}}}");
        assertEquals(60L, JSONparser.parseTimeout(full));
        assertEquals("h", JSONparser.parseHash(full));
        assertEquals(66, JSONparser.ParseUserAutoRegion(full));
        // The time and the timezone are joined with a colon.
        assertEquals("100:5", JSONparser.parseTz(full));
        assertEquals(30, JSONparser.parseAdsTimeOut(full));
        assertFalse(JSONparser.parseAdsSkipFirst(full));

        JSONObject empty = new JSONObject("{\"ads_global\":{},\"region_code\":\"x\",\"current_time\":{\"time\":\"1\"}}");
        // Each value falls back to a default when it is absent: 259200 for the timeout and null
        // for the hash.
        assertEquals(259200L, JSONparser.parseTimeout(empty));
        assertNull(JSONparser.parseHash(empty));
        // A region code that is not a number gives 0.
        assertEquals(0, JSONparser.ParseUserAutoRegion(empty));
        // A time without a timezone gives null rather than a half-filled string.
        assertNull(JSONparser.parseTz(empty));
        // An empty ads_global object gives a 45000 ads timeout and skip-first set to true.
        assertEquals(45_000, JSONparser.parseAdsTimeOut(empty));
        assertTrue(JSONparser.parseAdsSkipFirst(empty));
    }

    @Test
    public void regionsKeepServerOrderAndOneBadEntryEmptiesThem() throws Exception {
        RegionData regions = JSONparser.ParseRegionDataFromJson(new JSONObject("{\"regions\":["
                + "{\"code\":66,\"name\":\"Екатеринбург\",\"channel\":106},{\"code\":77,\"name\":\"Москва\",\"channel\":105},"
                + "{\"code\":66,\"name\":\"Урал\",\"channel\":106}]}"));
        // Code 66 keeps its first place in the code list, but the later entry's name wins.
        assertEquals("[66, 77]", regions.getRegionCodeList().toString());
        assertEquals("Урал", regions.getRegionFromRegionCode(66).getRegion_name());

        // One entry without a channel empties the whole result rather than dropping only that
        // entry.
        assertEquals(0, JSONparser.ParseRegionDataFromJson(new JSONObject("{\"regions\":["
                + "{\"code\":77,\"name\":\"Москва\",\"channel\":105},{\"code\":54,\"name\":\"Новосибирск\"}]}")).getRegionsSize());
        // A missing regions key gives an empty result, not null.
        assertEquals(0, JSONparser.ParseRegionDataFromJson(new JSONObject("{}")).getRegionsSize());
    }
}
