/*
 * Plain mutable holder for the state of the channel being played: the channel list, the current
 * channel and its position, and its CDN, name and URL strings. Each field starts as null or 0 and
 * changes only through its setter. Nothing here checks that the position, channel and list agree,
 * so callers must keep them in step.
 */
package alnera.ru.ctv.Others;

import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;

public class ChannelData {
    private ChannelList channelList;

    /**
     * A single Channel, set independently of currentPosition and channelList.
     */
    private Channel currentChannels;

    /**
     * Defaults to 0 until set, so a fresh instance reports the first position.
     */
    private int currentPosition;

    private String cdn;
    private String nameChannel;
    private String url;
    private String urlSound;
    private String urlWeb;

    public void setUrl(String url){
        this.url = url;
    }

    public void setCurrentChannels(Channel currentChannels){
        this.currentChannels = currentChannels;
    }

    public void setCdn(String cdn){
        this.cdn = cdn;
    }

    public void setChannelList(ChannelList channelList){
        this.channelList = channelList;
    }

    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
    }

    public void setNameChannel(String nameChannel){
        this.nameChannel = nameChannel;
    }

    public void setUrlSound(String urlSound){
        this.urlSound = urlSound;
    }

    public void setUrlWeb(String urlWeb){
        this.urlWeb = urlWeb;
    }

    public ChannelList getChannelList(){
        return channelList;
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public String getCdn(){
        return cdn;
    }

    public String getNameChannel(){
        return nameChannel;
    }

    public String getUrl(){
        return url;
    }

    public String getUrlSound(){
        return urlSound;
    }

    public String getUrlWeb(){
        return urlWeb;
    }

    public Channel getCurrentChannels(){
        return currentChannels;
    }
}
