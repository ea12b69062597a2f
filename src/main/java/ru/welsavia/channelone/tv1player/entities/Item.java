/*
 * Immutable holder built once through the constructor. It carries the SourceInfo and four separate
 * ad tag lists for pre-roll, post-roll, mid-roll and pause-roll. Lists are stored as the
 * references passed in. No getter exposes title, baseUrl or the mid-roll list; toString alone
 * reads them.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.List;

import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

/**
 * The item a player plays: its source and the ad tag URLs of each slot.
 */
public class Item {

    private final int id;
    private final String title;
    private final SourceInfo mediaData;
    private final String baseUrl;
    private final List<String> prerollURL;
    private final List<String> postrollURL;
    private final List<String> midrollURL;
    private final List<String> pauseRollURL;

    public Item(int id, String title, SourceInfo mediaData, String baseUrl, List<String> prerollURL,
                List<String> postrollURL, List<String> midrollURL, List<String> pauseRollURL) {
        this.id = id;
        this.title = title;
        this.mediaData = mediaData;
        this.baseUrl = baseUrl;
        this.prerollURL = prerollURL;
        this.postrollURL = postrollURL;
        this.midrollURL = midrollURL;
        this.pauseRollURL = pauseRollURL;
    }

    public int getId() {
        return id;
    }

    public SourceInfo getMediaData() {
        return mediaData;
    }

    public List<String> getPrerollURL() {
        return prerollURL;
    }

    public List<String> getPostrollURL() {
        return postrollURL;
    }

    public List<String> getPauseRollURL() {
        return pauseRollURL;
    }

    @Override
    public String toString() {
        // Calls mediaData.getVideoUrl(), so toString throws NullPointerException when the item was
        // built with a null SourceInfo.
        return "Item{id=" + id + ", title='" + title + "', url='" + mediaData.getVideoUrl() + "', baseUrl='"
                + baseUrl + "', midrolls=" + midrollURL + '}';
    }
}
