/*
 * Creates a myTarget instream ad for the slot id in AdvertasingIds and starts loading it in
 * setAdLoader. The ad's load, no-ad and error callbacks become the three AdLoader calls, and their
 * reason strings are dropped. Playback callbacks are left empty; MyTargetFragment.setInstreamAd
 * sets its own listener for those. Each call to setAdLoader makes and loads a new ad.
 */
package alnera.ru.ctv.Advert.AdvertLogics;

import android.content.Context;

import com.my.target.instreamads.InstreamAd;

import alnera.ru.ctv.ConfigurationApp.Advertasing.AdvertasingIds;

/** Loads the myTarget instream ad of the app's slot as soon as a listener is set. */
public class MyTargetLoader {

    public interface AdLoader {
        void onLoaded(InstreamAd instreamAd);
        void onError();
        void onNoAd();
    }

    private final Context context;

    public MyTargetLoader(Context context) {
        this.context = context;
    }

    public void setAdLoader(AdLoader adLoader) {
        // A new ad object per call, tied to the context given to the constructor.
        InstreamAd instreamAd = new InstreamAd(AdvertasingIds.myTargetInstreamId, context);
        instreamAd.setListener(new InstreamAd.InstreamAdListener() {
            @Override
            public void onLoad(InstreamAd ad) {
                adLoader.onLoaded(ad);
            }

            @Override
            public void onNoAd(String reason, InstreamAd ad) {
                adLoader.onNoAd();
            }

            @Override
            public void onError(String reason, InstreamAd ad) {
                adLoader.onError();
            }

            @Override
            public void onBannerStart(InstreamAd ad, InstreamAd.InstreamAdBanner banner) {
            }

            @Override
            public void onBannerComplete(InstreamAd ad, InstreamAd.InstreamAdBanner banner) {
            }

            @Override
            public void onComplete(String section, InstreamAd ad) {
            }
        });
        // Loading starts only after the listener is in place, so no outcome of the load is missed.
        instreamAd.load();
    }
}
