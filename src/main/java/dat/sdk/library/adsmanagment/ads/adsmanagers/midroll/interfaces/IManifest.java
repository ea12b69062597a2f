package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.interfaces;

/** The mid-roll manager that the manifest manager works for. */
public interface IManifest {
}
