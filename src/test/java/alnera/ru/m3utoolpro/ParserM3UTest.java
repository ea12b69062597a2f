/*
 * Checks how ParserM3U.getPlaylist turns M3U lines into a Playlist. It covers the fields each
 * channel takes from its #EXTINF attributes, from #EXTGRP and from the URL line, and the lines the
 * parser skips. It also covers how the Playlist reorders channels, looks up positions and keeps
 * favourites. Every test builds its playlist from literal lines through parse and reads names back
 * through names, so a check on names checks their order as well as their content.
 */
package alnera.ru.m3utoolpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;

/** The rules of the M3U parser and of a playlist's sort orders and positions (no Android). */
public class ParserM3UTest {

    /**
     * The varargs become the list in the order given, so each string is one line of the file, and
     * its index fixes the channel ids checked below.
     */
    private static Playlist parse(String... lines) {
        return ParserM3U.getPlaylist(Arrays.asList(lines));
    }

    /**
     * Keeps the list's order, so the sort tests can compare whole orders at once.
     */
    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) names.add(channel.getName());
        return names;
    }

    @Test
    public void attributesGiveNameGroupLogoAndTheUrlLineGivesTheId() {
        Playlist p = parse("#EXTM3U",
                "#EXTINF:-1 tvg-logo=\"https://img.example/1.png\" group-title=\"Новости\",Новости, Live",
                "https://tv.example/1.m3u8",
                "#EXTINF:-1 tvg-name=\"Кино HD\" group-title=\"Кино\",ignored",
                "  https://tv.example/2.m3u8  ",
                "#EXTINF:0 group-title=\"Новости\",(Спорт)",
                "http://tv.example/3.m3u8");
        // The first name is everything after the first comma, so its own comma survives. The
        // second takes its tvg-name over the text after the comma. The third loses its
        // parentheses.
        assertEquals(Arrays.asList("Новости, Live", "Кино HD", "Спорт"), names(p.getChannels()));   // forbidden characters dropped
        Channel first = p.getChannels().get(0), second = p.getChannels().get(1);
        assertEquals("Новости", first.getGroup_title());
        assertEquals("https://img.example/1.png", first.getLogo());
        assertEquals("", second.getLogo());                                    // no tvg-logo
        assertEquals("https://tv.example/2.m3u8", second.getUrl());            // trimmed
        assertEquals(Arrays.asList(3, 5, 7), Arrays.asList(first.getId(), second.getId(), p.getChannels().get(2).getId()));
        // Categories come only from group-title values, in first-seen order, with the repeated
        // "Новости" kept once.
        assertEquals(Arrays.asList("Новости", "Кино"), p.getCategories());     // distinct, first seen first
        // Only a quoted value counts: an unquoted tvg-logo reads as an empty string.
        assertEquals("", ParserM3U.getValueAttribute("tvg-logo", "#EXTINF:-1 tvg-logo=none,x"));
    }

    @Test
    public void extgrpSetsTheGroupButAddsNoCategory() {
        // A #EXTGRP line between #EXTINF and its URL replaces the channel's group, but it adds
        // nothing to the categories.
        Playlist p = parse("#EXTINF:-1 group-title=\"Кино\",Фильм",
                "#EXTGRP:Премьеры",
                "https://tv.example/1.m3u8",
                "#EXTINF:-1,Без группы",
                "#EXTGRP:a:b",                                                  // a second colon: no value
                "https://tv.example/2.m3u8");
        assertEquals("Премьеры", p.getChannels().get(0).getGroup_title());
        // "#EXTGRP:a:b" leaves the second channel with an empty group rather than part of the
        // text.
        assertEquals("", p.getChannels().get(1).getGroup_title());
        assertEquals(Arrays.asList("Кино"), p.getCategories());
        // Category 0 is "Кино", and no channel has that group any more, so a category's channels
        // are found by their current group title.
        assertTrue(p.getChannelsByCategory(0).isEmpty());
    }

    @Test
    public void badLinesAreSkipped() {
        // Only the last #EXTINF gets a channel. The orphan URL has no entry to attach to, and the
        // comma-less entry is dropped. "Потерянный" is replaced by the next #EXTINF. The rtmp line
        // and the empty line are passed over while that entry still waits for an http URL.
        Playlist p = parse("https://tv.example/orphan.m3u8",                   // no #EXTINF before it
                "#EXTINF:-1 group-title=\"Музыка\"",                            // no comma: no channel
                "https://tv.example/0.m3u8",
                "#EXTINF:-1,Потерянный",                                        // its URL never comes
                "#EXTINF:-1,#EXTVLCOPT",                                        // a tag as the name: the URL names it
                "rtmp://tv.example/live",                                       // not http
                "",
                "http://www.tv.example/live.m3u8");
        assertEquals(1, p.getChannels().size());
        assertEquals("tv.example/live.m3u8", p.getChannels().get(0).getName());
        assertTrue(p.getCategories().isEmpty());
        // A null list and a missing file both give empty results instead of an exception.
        assertTrue(ParserM3U.getPlaylist(null).getChannels().isEmpty());
        assertTrue(ParserM3U.openFromFile("/no/such/file.m3u").isEmpty());
    }

    @Test
    public void aTvgNameWinsOverTheUrlAndOnlyTheUrlsPrefixIsCut() {
        Playlist p = parse("#EXTINF:-1 tvg-name=\"Первый\",#EXTVLCOPT", "http://tv.example/1.m3u8",
                "#EXTINF:-1,#EXTVLCOPT", "http://tv.example/wwwAtv/live.m3u8");
        // Only the leading part is cut, so "wwwA" inside the path stays.
        assertEquals(Arrays.asList("Первый", "tv.example/wwwAtv/live.m3u8"), names(p.getChannels()));
    }

    @Test
    public void sortOrdersAndPositionsFollowTheCurrentSort() {
        Playlist p = parse("#EXTINF:-1 group-title=\"A\",бета", "https://tv.example/1",
                "#EXTINF:-1 group-title=\"B\",Альфа", "https://tv.example/2",
                "#EXTINF:-1 group-title=\"A\",гамма", "https://tv.example/3");
        // Case is ignored, so the capital "Альфа" sorts before "бета".
        p.updateSort(PlaylistSort.ALPHABET);                                    // case ignored
        assertEquals(Arrays.asList("Альфа", "бета", "гамма"), names(p.getChannels()));
        // Category 0 is "A", the first group seen, and its channel list follows the current sort
        // too.
        assertEquals(Arrays.asList("бета", "гамма"), names(p.getChannelsByCategory(0)));
        assertEquals(1, (int) p.getChannelPosition(2));                         // "бета" has id 2
        // Within category A the sorted list is [бета, гамма], so "гамма" (id 6) is at 1.
        assertEquals(1, p.getChannelPositionAtCategory(6, 0));                  // "гамма" in category A
        p.updateSort(PlaylistSort.REVERSE_ALPHABET);
        assertEquals(Arrays.asList("гамма", "бета", "Альфа"), names(p.getChannels()));
        p.updateSort(PlaylistSort.DEFAULT);                                     // back to the file's order
        assertEquals(Arrays.asList("бета", "Альфа", "гамма"), names(p.getChannels()));
        // The two lookups report a miss differently: null for an unknown id, and -1 for a channel
        // outside the category.
        assertNull(p.getChannelPosition(99));
        assertEquals(-1, p.getChannelPositionAtCategory(4, 0));                 // "Альфа" is in B
        // Under DEFAULT, index 2 is "гамма" with id 6, and isChannelFavourite takes an id: 6 is
        // now a favourite and 2 is not.
        p.getFavourite().add(p.getChannels().get(2));
        assertTrue(p.isChannelFavourite(6));
        assertFalse(p.isChannelFavourite(2));
    }
}
