package alnera.ru.m3utoolpro.Database;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistSort;

/**
 * One imported M3U playlist: its channels, the user's favourites and the group-title categories.
 * The sort is applied in memory only; the table keeps the channels in the file's order.
 */
@Entity(tableName = "playlist")
public class Playlist {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public String url;
    public List<Channel> channels = new ArrayList<>();
    public List<Channel> favourite = new ArrayList<>();
    public List<String> categories = new ArrayList<>();
    public long order;
    @Ignore
    public PlaylistSort sort = PlaylistSort.DEFAULT;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<Channel> getFavourite() {
        return favourite;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    /**
     * The channels whose group is the category at this index, in the current sort.
     */
    public List<Channel> getChannelsByCategory(int category) {
        String categoryName = categories.get(category);
        List<Channel> result = new ArrayList<>();
        for (Channel channel : channels) {
            if (categoryName.equals(channel.getGroup_title())) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Index of the channel with this id in the channel list, or null when absent.
     */
    public Integer getChannelPosition(Integer channelId) {
        return positionOf(channels, channelId);
    }

    public Integer getFavouritePosition(Integer channelId) {
        return positionOf(favourite, channelId);
    }

    /**
     * Index of the channel with this id within the given category, or -1 when absent.
     */
    public int getChannelPositionAtCategory(Integer channelId, int category) {
        Integer position = positionOf(getChannelsByCategory(category), channelId);
        return position == null ? -1 : position;
    }

    public boolean isChannelFavourite(Integer channelId) {
        return getFavouritePosition(channelId) != null;
    }

    public void updateSort(PlaylistSort sort) {
        this.sort = sort;
        if (sort == PlaylistSort.DEFAULT) {
            Collections.sort(channels, Channel.Comparators.IDS);
        } else if (sort == PlaylistSort.ALPHABET) {
            Collections.sort(channels, Channel.Comparators.NAME);
        } else {
            Collections.sort(channels, Collections.reverseOrder(Channel.Comparators.NAME));
        }
    }

    private static Integer positionOf(List<Channel> list, Integer channelId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(channelId)) {
                return i;
            }
        }
        return null;
    }
}
