package alnera.ru.ctv.Advert.AdvertLogics.YandexMobileSdk;

import com.yandex.mobile.ads.video.VmapError;

/** Outcome of the AdFox VMAP request of YandexMobileVmapLoader. */
public interface VmapInterfaceLoader {
    void adFoxVmapLoadSuccess();

    void adFoxVmapLoadError(VmapError vmapError);
}
