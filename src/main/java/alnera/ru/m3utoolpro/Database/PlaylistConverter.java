/*
 * Room calls these methods to turn each list field of Playlist into one TEXT column and back,
 * using one shared Gson instance.
 */
package alnera.ru.m3utoolpro.Database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import alnera.ru.m3utoolpro.Models.Channel;

/**
 * Stores a playlist's channel and category lists as JSON text.
 */
public class PlaylistConverter {
    private static final Gson gson = new Gson();

    @TypeConverter
    public String fromChannels(List<Channel> channels) {
        return gson.toJson(channels);
    }

    @TypeConverter
    public List<Channel> toChannels(String json) {
        // The TypeToken keeps the element type, so Gson builds Channel objects rather than maps. A
        // null column, or the text null that toJson writes for a null list, reads back as a null
        // list.
        return gson.fromJson(json, new TypeToken<List<Channel>>() {}.getType());
    }

    @TypeConverter
    public String fromCategories(List<String> categories) {
        return gson.toJson(categories);
    }

    @TypeConverter
    public List<String> toCategories(String json) {
        return gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
    }
}
