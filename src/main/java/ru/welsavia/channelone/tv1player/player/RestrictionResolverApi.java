package ru.welsavia.channelone.tv1player.player;

public interface RestrictionResolverApi {
    void startObserveRestrictions();

    void stopObserveRestrictions();

    /**
     * The stream's air time, in milliseconds.
     */
    void setStreamTimeStamp(long timestamp);
}
