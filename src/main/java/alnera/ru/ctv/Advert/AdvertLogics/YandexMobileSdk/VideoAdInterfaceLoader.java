package alnera.ru.ctv.Advert.AdvertLogics.YandexMobileSdk;

import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

import java.util.List;

/** Outcome of the video ad (VAST) request of an AdFox ad break. */
public interface VideoAdInterfaceLoader {
    void onVideoAdLoaded(List<VideoAd> list);

    void onVideoFaildedToLoaded(VideoAdError videoAdError);
}
