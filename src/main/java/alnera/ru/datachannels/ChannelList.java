/*
 * Keeps channels in a map keyed by id, with a separate id list for order. The map is stored as
 * passed, but the ids are copied, so later changes to the caller's list do not reach this object.
 * The getters hand out the stored collections themselves.
 */
package alnera.ru.datachannels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The parsed playlist: channels by id, and the ids in playlist order. */
public class ChannelList implements Serializable {
    private final HashMap<String, Channel> channelList;
    private final ArrayList<String> ids;

    public ChannelList(HashMap<String, Channel> channelList, List<String> ids) {
        this.channelList = channelList;
        this.ids = new ArrayList<>(ids);
    }

    public HashMap<String, Channel> getChannelList() { return channelList; }

    public ArrayList<String> getIds() { return ids; }
}
