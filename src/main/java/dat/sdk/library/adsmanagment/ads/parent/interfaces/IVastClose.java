package dat.sdk.library.adsmanagment.ads.parent.interfaces;

/** Closes the playing ads when the break's time is over. */
public interface IVastClose {
    void needCloseVastAdsByTime();
}
