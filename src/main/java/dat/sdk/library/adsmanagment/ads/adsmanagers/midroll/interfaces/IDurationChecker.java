package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces;

/** Asks for the length of a break whose cue carries none. */
public interface IDurationChecker {
    void requestDuration(String id, int availNum);
}
