/*
 * Statistics events a player reports: setup, first play, main content end and errors, blackouts,
 * each ad creative's life by AdType, and API errors. ValvoroStatisticTracker turns every call into
 * one tracking request.
 */
package ru.welsavia.channelone.tv1player.tracker.internal;

import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

/**
 * Playback events for statistics. releaseTracker ends the current viewing session; the same
 * tracker may serve the next one.
 */
public interface ValvoroStatiscticCallbacks {

    void playerInitComplete();

    void firstPlayOrAd();

    void mainContentEnd();

    void mainContentPauseEnd();

    /**
     * The tracker sends errorCodeType as error_type beside the title, code and message.
     */
    void mainContentError(String errorTitle, Throwable throwable, String errorCode, ErrorCodeType errorCodeType);

    void streamFail();

    void blackoutStart();

    void creativeRequest(AdType type);

    void creativeStart(AdType type);

    void creativeEnd(AdType type);

    void creativeSkip(AdType type);

    void creativeError(AdType type, Throwable throwable);

    void advertClick(AdType type);

    void adSlotEnd(AdType type);

    void apiError(String errorType, String errorMessage);

    void releaseTracker();
}
