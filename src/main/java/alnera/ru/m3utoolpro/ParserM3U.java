/*
 * Turns M3U text into a Playlist of channels and categories. openFromFile reads a file into lines,
 * and getPlaylist walks them keeping one pending channel: an #EXTINF line starts it, an #EXTGRP
 * line can change its group, and the next line starting with http completes and adds it.
 */
package alnera.ru.m3utoolpro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;

public class ParserM3U {

    private static final String anyTag = "#EXT";
    private static final String groupTitle = "group-title";
    private static final String tvgLogo = "tvg-logo";
    private static final String tvgName = "tvg-name";
    private static final String EXTINF = "#EXTINF";
    private static final String EXTGRP = "#EXTGRP";
    private static final String urlStart = "http";
    private static final String hash = "#";


    public static Playlist getPlaylist(List<String> u3uData) {
        List<Channel> channels = new ArrayList<>();
        List<String> playlistCategories = new ArrayList<>();

        if (u3uData != null) {
            // channel is the pending entry between an #EXTINF line and its URL; tvgFlagName marks
            // that its name must still be supplied, from the URL if nothing else does.
            Channel channel = null;
            boolean tvgFlagName = false;
            for (int i = 0; i < u3uData.size(); i++) {
                String line = u3uData.get(i).trim();

                if (line.startsWith(hash)) {
                    if (line.startsWith(EXTINF)) {

                        // Splits at the first comma only, so later commas stay in the title; an
                        // #EXTINF line with no comma is skipped and any earlier pending channel
                        // stays pending.
                        String[] infoSplit = line.split(",", 2);
                        if (infoSplit.length == 2) {
                            channel = new Channel();
                            String info = infoSplit[0];
                            // A title that itself begins with #EXT counts as no title, leaving the
                            // name to tvg-name or the URL.
                            tvgFlagName = infoSplit[1].startsWith(anyTag);

                            if (!tvgFlagName) {
                                String channelName = infoSplit[1];
                                channel.setName(Util.makeNameCorrect(channelName));
                            }

                            String groupTitleValue = getValueAttribute(groupTitle, info);
                            channel.setGroup_title(groupTitleValue);

                            // Categories keep first-seen order without duplicates and an empty
                            // group-title adds none, e.g. groups News, Sport, News give [News,
                            // Sport].
                            if(groupTitleValue.length() > 0){
                                boolean thisCategoryExists = false;
                                for (String category:playlistCategories) {
                                    if(category.equals(groupTitleValue)){
                                        thisCategoryExists = true;
                                        break;
                                    }
                                }

                                if(!thisCategoryExists) {
                                    playlistCategories.add(groupTitleValue);
                                }
                            }

                            String valueTvgFlagAttribute = getValueAttribute(tvgName, info);
                            if(valueTvgFlagAttribute.length() > 0) {
                                channel.setName(valueTvgFlagAttribute);
                                tvgFlagName = false;
                            }

                            channel.setLogo(getValueAttribute(tvgLogo, info));
                        }

                    } else if (line.startsWith(EXTGRP)) {
                        // An #EXTGRP value replaces the pending channel's group but is not added
                        // to the category list, and is ignored when no channel is pending.
                        String valueExtgrpLine = getExtgrpValue(line);
                        if (valueExtgrpLine.length() > 0 && channel != null) {
                            channel.setGroup_title(valueExtgrpLine);
                        }
                    }
                } else if (isUrl(line) && channel != null) {
                    if (tvgFlagName) {
                        // Without a readable name the URL without its prefix serves as the name
                        String[] arrStart = new String[]{"http://", "https://", "www."};
                        String nameFromUrl = line;
                        for (String start : arrStart) {
                            if (nameFromUrl.startsWith(start)) {
                                nameFromUrl = nameFromUrl.substring(start.length());
                            }
                        }
                        channel.setName(nameFromUrl);
                    }

                    channel.setUrl(line);
                    // id is the 1-based index of the URL line, e.g. the third line gives 3, so ids
                    // differ within one file.
                    channel.setId(i + 1);
                    channels.add(channel);
                    // Clearing the pending channel means a second URL after one #EXTINF is
                    // ignored.
                    channel = null;
                }
            }
        }

        Playlist playlist = new Playlist();
        playlist.setChannels(channels);
        playlist.setCategories(playlistCategories);

        return playlist;
    }


    /**
     * Returns the trimmed second part only when splitting on colons gives exactly two parts:
     * "#EXTGRP: News" gives "News", while a value containing a colon gives "".
     */
    public static String getExtgrpValue(String stringWithTag) {
        String[] resultWithValue = stringWithTag.split(":");
        return resultWithValue.length == 2 ? resultWithValue[1].trim() : "";
    }


    /**
     * Finds the first occurrence of the attribute name and returns the text between the next two
     * double quotes, e.g. tvg-logo="a.png" gives a.png; an absent name or missing quote gives "",
     * never null.
     */
    public static String getValueAttribute(String nameAttribute, String stringWithAttribute) {
        if(stringWithAttribute.contains(nameAttribute)){
            int startName = stringWithAttribute.indexOf(nameAttribute);
            int openBracket = stringWithAttribute.indexOf("\"", startName);

            if (openBracket >= 0) {
                openBracket++;
                int closeBracket = stringWithAttribute.indexOf("\"", openBracket);

                if (closeBracket >= 0 && closeBracket < stringWithAttribute.length()) {
                    return stringWithAttribute.substring(openBracket, closeBracket);
                }
            }
        }

        return "";
    }


    private static boolean isUrl(String stringWithUrl) {
        return stringWithUrl.startsWith(urlStart);
    }


    /**
     * Reads the file into a list of raw lines; a missing or unreadable file is logged and yields
     * the lines read so far, possibly none, instead of throwing.
     */
    public static ArrayList<String> openFromFile(String filePath) {
        File file = new File(filePath);
        ArrayList<String> resultArr = new ArrayList<>();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                resultArr.add(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return resultArr;
    }
}
