/*
 * Checks, with plain JUnit, how the player library picks an orbit by time zone, reads the CDN host
 * from a stream URL, decides whether a restriction applies, and fills PlayerConfiguration from a
 * Gson-parsed RemoteConfig. Each orbit case goes through the orbit helper, which builds a
 * configuration with the configuration helper, runs OrbitInfoProvider.setUpCurrentOrbit and
 * returns the name of the one data source it reports. The configuration helper applies the remote
 * config first and sets the client-selected time zone after it.
 */
package ru.welsavia.channelone.tv1player.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider;
import ru.welsavia.channelone.tv1player.api.StreamDataCallback;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Restriction;
import ru.welsavia.channelone.tv1player.entities.Cdn;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;

/**
 * The rules the player library's jobs rest on (plain JUnit): the orbit chosen by time zone,
 * restriction intervals, and the defaults of the remote config's mapping.
 */
public class Tv1PlayerRulesTest {

    /**
     * Written in lenient JSON with unquoted keys and names, which Gson accepts; five orbits, one
     * zone each, ordered west to east.
     */
    private static final String ORBITS = "[{name: Kaliningrad, timezones: ['Europe/Kaliningrad']}, {name: Moscow, timezones: ['Europe/Moscow']},"
            + " {name: Samara, timezones: ['Europe/Samara']}, {name: Yekaterinburg, timezones: ['Asia/Yekaterinburg']},"
            + " {name: Novosibirsk, timezones: ['Asia/Novosibirsk']}]";

    @Test
    public void orbitNearestToTheViewersTimeZone() {
        assertEquals("Samara", orbit("Europe/Samara", "{orbits: " + ORBITS + "}"));
        // UTC+6 lies between UTC+5 and UTC+7: the first of the two
        assertEquals("Yekaterinburg", orbit("Asia/Omsk", "{orbits: " + ORBITS + "}"));
        // An orbit with no time zones is listed first, yet Samara (UTC+4) still gets Moscow
        // (UTC+3) rather than Novosibirsk (UTC+7).
        assertEquals("Moscow", orbit("Europe/Samara", "{orbits: [{name: all}, {name: Novosibirsk, timezones: ['Asia/Novosibirsk']},"
                + " {name: Moscow, timezones: ['Europe/Moscow']}]}"));
        // no zone chosen by the host and no time zone API: the config's default zone
        assertEquals("Novosibirsk", orbit(null, "{defaultTimezone: 'Asia/Novosibirsk', orbits: " + ORBITS + "}"));
    }

    @Test
    public void cdnIsReadFromTheStreamUrlsQuery() {
        // The cdn parameter's value is a full URL, and getCdn returns only its host; the valueless
        // token parameter before it does not disturb the parsing.
        assertEquals("edge1.example", new Cdn("https://s.example/live.m3u8?token&cdn=https://edge1.example").getCdn());
    }

    @Test
    public void restrictionIntervals() {
        // Active from 1000 inclusive to 2000 exclusive, as the next four checks pin down.
        Restriction region = new Restriction(1000, 2000, List.of("RU-SAM"));
        assertTrue(region.isActive(1000, "RU", "RU-SAM"));
        assertTrue(region.isActive(1999, "RU", "RU-SAM"));
        assertFalse(region.isActive(2000, "RU", "RU-SAM"));
        assertFalse(region.isActive(999, "RU", "RU-SAM"));
        // The right country but a region missing from the list does not match.
        assertFalse(region.isActive(1500, "RU", "RU-MOW"));
        // A bare country code in the list matches every region of that country.
        assertTrue(new Restriction(1000, 2000, List.of("RU")).isActive(1500, "RU", "RU-MOW"));
        // A null code list applies to every viewer, even one with empty country and region codes.
        assertTrue(new Restriction(1000, 2000, null).isActive(1500, "", ""));
    }

    @Test
    public void configMappingDefaults() {
        // Only the two flags are given, so every value checked below is a mapping default.
        PlayerConfiguration configuration = configuration(null, "{isActual: true, isUsingAdInjections: true}");
        assertEquals("", configuration.getUserAgent());
        assertEquals("", configuration.getApiSecureUrl());
        assertTrue(configuration.getApiUrls().isEmpty());
        assertTrue(configuration.getHlsSessionUrls().isEmpty());
        assertEquals(10000, configuration.getConnectTimeout());
        assertEquals(15000, configuration.getReadTimeout());
        assertEquals(-1, configuration.getCacheTimeStream());
        assertEquals(20000, configuration.getScheduleRefreshPeriod());
        assertTrue(configuration.getAdInjectionScheduleUrls().isEmpty());
        assertEquals(ContentType.LIVE, configuration.getContentType());
        assertEquals(ValvoroPlayerMetaInfo.UrlType.LIVE, configuration.getUrlType());
        // given values are kept; without ad injections their schedule is not read
        configuration = configuration(null, "{userAgent: ua, connectTimeout: 5000, readTimeout: 7000, cacheTimeStream: 0,"
                + " scheduleRefreshPeriod: 30000, adInjectionScheduleUrl: x}");
        assertEquals("ua", configuration.getUserAgent());
        assertEquals(5000, configuration.getConnectTimeout());
        assertEquals(7000, configuration.getReadTimeout());
        assertEquals(0, configuration.getCacheTimeStream());
        // The given 30000 is dropped and reads as 0 once ad injections are off, whereas with them
        // on and no value given the default is 20000.
        assertEquals(0, configuration.getScheduleRefreshPeriod());
        assertEquals(null, configuration.getAdInjectionScheduleUrl());
    }

    private static PlayerConfiguration configuration(String timezone, String json) {
        PlayerConfiguration configuration = PlayerConfiguration.createConfiguration();
        configuration.populateWithRemoteConfig(new Gson().fromJson(json, RemoteConfig.class));
        configuration.setClientSelectedTimezone(timezone);
        return configuration;
    }

    /** The name of the orbit whose stream list the provider hands on. */
    private static String orbit(String timezone, String config) {
        // Copies each orbit name into an apiUrl field, so the chosen source's URL names its orbit:
        // "name: Samara" becomes "name: Samara, apiUrl: Samara".
        String orbitsWithUrls = config.replaceAll("name: (\\w+)", "name: $1, apiUrl: $1");
        List<LiveStreamApiDataSource> chosen = new ArrayList<>();
        // Retrofit requires a base URL to build; the provider's last argument is passed as null.
        new OrbitInfoProvider(new Retrofit.Builder().baseUrl("https://example.com/").build(),
                configuration(timezone, orbitsWithUrls), new StreamDataCallback() {
                    @Override
                    public void collectStreamDataSource(LiveStreamApiDataSource source) {
                        chosen.add(source);
                    }

                    @Override
                    public void sendSelectedTimezone(String selected) {
                    }
                }, null).setUpCurrentOrbit();
        // Exactly one source must be reported; the selected-time-zone callback is ignored.
        assertEquals(1, chosen.size());
        return chosen.get(0).getApiUrl();
    }
}
