/*
 * Holds the state of the channel being played: the channel, its list and position, its name and
 * several URL strings. Plain getters and setters store values with no checks or copies. Strings
 * and objects stay null, and the position stays 0, until something sets them.
 */
package alnera.ru.ctvshka.Others;

import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.ChannelList;

public class ChannelData
{

    private Channel currentChannels; //текущий канал
    private String url; //ссылка на видео (m3u8)
    /**
     * No getter or setter here relates urlSound to url; each is set on its own.
     */
    private String urlSound;
    private String urlWeb; //ссылка на видео (превью)
    private int currentPosition; //позиция, на которой стоит пользователь в списке каналов
    private ChannelList channelList; //список каналов
    /**
     * Stored and returned unchanged; nothing here reads it.
     */
    private String cdn;
    private String nameChannel; //название канала, чтобы при полноэкранном режиме вновь не запрашивать

    public String getCdn() {return cdn; }

    public ChannelList getChannelList() {
        return channelList;
    }

    public Channel getCurrentChannels() {
        return currentChannels;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getNameChannel() {
        return nameChannel;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlSound() {
        return urlSound;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setChannelList(ChannelList channelList) {
        this.channelList = channelList;
    }



    public void setCurrentChannels(Channel currentChannels) {
        this.currentChannels = currentChannels;
    }

    /**
     * Any int is accepted; no check against the channel list's size is made here.
     */
    public void setCurrentPosition(int currentPosition) { this.currentPosition = currentPosition; }

    public void setNameChannel(String nameChannel) {
        this.nameChannel = nameChannel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlSound(String urlSound) {
        this.urlSound = urlSound;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }
}
