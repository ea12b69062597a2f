package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces;

/** Starts loading the first mid-roll ad; the argument is the time left before the break (ms). */
public interface IPreLoader {
    void loadFirstAds(long jumpTime);
}
