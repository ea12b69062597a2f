package alnera.ru.datachannels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The parsed playlist: channels by id, and the ids in playlist order. */
public class ChannelList implements Serializable {
    private final Map<String, Channel> channelList;
    private final ArrayList<String> ids;

    public ChannelList(Map<String, Channel> channelList, List<String> ids) {
        this.channelList = channelList;
        this.ids = new ArrayList<>(ids);
    }

    public Map<String, Channel> getChannelList() { return channelList; }

    public ArrayList<String> getIds() { return ids; }
}
