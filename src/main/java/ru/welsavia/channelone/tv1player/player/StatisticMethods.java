/*
 * Contract for reading playback statistics: the current CDN and the CDN list, video identity and
 * format, stream URL, watch times, bandwidth and bitrate, plus three methods that clear the
 * CDN-switch, CDN-error and buffering records.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.List;

import ru.welsavia.channelone.tv1player.entities.Cdn;

public interface StatisticMethods {

    void clearCdnSwitches();

    void clearCdnErrors();

    void clearBuffering();

    Cdn getCurrentCdn();

    List<Cdn> getCdnList();

    int getVideoId();

    String getVideoType();

    String getSteamUrl();

    String getPlayingVideoFormat();

    int getSummaryWatchTime();

    int getTimeFromStartWatching();

    long getCurrentBandwidth();

    long getBitrate();
}
