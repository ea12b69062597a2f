package dat.sdk.library.adsmanagment.ads.parent.interfaces;

/** Shows the mid-roll when its break starts; the argument is the time until it is closed (ms). */
public interface IMidrollShow {
    void needSendStartEvent();

    void needShowMidrolls(long duration);
}
