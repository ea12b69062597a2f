/*
 * Declares the callbacks an implementer receives around an interstitial: load result, request,
 * open, click, close, playback pause and resume, next-queue readiness and a post-roll query.
 */
package alnera.ru.ctv.Advert.Managment.ManagmentInterfaces;

import alnera.ru.ctv.Advert.Managment.AdvertManager;

public interface InterstitialInterface {
    void callBackPressed();
    void onInterstitialLoader(AdvertManager.AnswerAds answerAds);
    void onInterstitialRequest();
    void onInterstitialOpened();
    void onInterstitialClicked();
    void readyPlayingInterstitial();
    void resumePlayingAfterInterstitial();
    void onInterstitialClosed();
    void readyNextAdsQueue();
    boolean isPostRollAds();
}
