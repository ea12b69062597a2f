package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces;

/** Takes the parameters of the cue whose mid-roll is being prepared. */
public interface IAllowMidrolls {
    void setUpid(String upid);

    void setAvailNumber(int availNumber);

    void setDurationMidroll(long duration);
}
