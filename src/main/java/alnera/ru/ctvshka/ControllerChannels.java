/*
 * Holds the current ChannelList in memory; getChannelList returns null until setChannelList is
 * called.
 */
package alnera.ru.ctvshka;

import alnera.ru.datachannels.ChannelList;

public class ControllerChannels {
    private ChannelList channelList;

    public ChannelList getChannelList() {
        return channelList;
    }

    public void setChannelList(ChannelList channelList) {
        this.channelList = channelList;
    }
}
