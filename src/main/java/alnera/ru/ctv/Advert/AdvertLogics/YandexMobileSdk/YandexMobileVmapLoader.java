/*
 * Wraps the Yandex mobile ads video loaders to fetch a VMAP document from an ad tag URL and then
 * VAST ads for its individual ad breaks, forwarding each result to optional callback listeners.
 * The constructor prepares the VMAP request, and loadVmap runs it and stores the Vmap on success
 * so callers can read its breaks through getVmap. initializationLoadAd must run before either
 * public loadAd overload, because both pass through videoAdLoader, which it creates.
 */
package alnera.ru.ctv.Advert.AdvertLogics.YandexMobileSdk;

import android.content.Context;

import com.yandex.mobile.ads.video.VastRequestConfiguration;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.VideoAdLoader;
import com.yandex.mobile.ads.video.VmapError;
import com.yandex.mobile.ads.video.VmapLoader;
import com.yandex.mobile.ads.video.VmapRequestConfiguration;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;
import com.yandex.mobile.ads.video.models.vmap.Vmap;

import java.util.HashMap;
import java.util.List;

public class YandexMobileVmapLoader {
  private Context context;

  private VmapLoader vmapLoader;
  private VideoAdLoader videoAdLoader;

  private VmapRequestConfiguration vmapRequestConfiguration;

  /**
   * Null until a VMAP load succeeds, and replaced by each later successful load.
   */
  private Vmap vmap;

  private VmapInterfaceLoader vmapInterfaceLoader;
  private VideoAdInterfaceLoader videoAdInterfaceLoader;

  public YandexMobileVmapLoader(Context context, String adtagUrl) {
    this.context = context;

    vmapLoader = new VmapLoader(context);
    vmapRequestConfiguration = new VmapRequestConfiguration.Builder(adtagUrl).build();
  }

  public void setVmapInterfaceLoader(VmapInterfaceLoader vmapInterfaceLoader) {
    this.vmapInterfaceLoader = vmapInterfaceLoader;
  }

  public void setVideoAdInterfaceLoader(VideoAdInterfaceLoader videoAdInterfaceLoader) {
    this.videoAdInterfaceLoader = videoAdInterfaceLoader;
  }

  public void loadVmap() {
    vmapLoader.loadVmap(context, vmapRequestConfiguration);

    // The listener is attached after the load is started. Results are forwarded only if a
    // VmapInterfaceLoader is set when the callback runs; otherwise they are dropped.
    vmapLoader.setOnVmapLoadedListener(new VmapLoader.OnVmapLoadedListener() {
      @Override
      public void onVmapLoaded(Vmap vmap) {
        YandexMobileVmapLoader.this.vmap = vmap;
        if (vmapInterfaceLoader != null) {
          vmapInterfaceLoader.adFoxVmapLoadSuccess();
        }
      }

      @Override
      public void onVmapFailedToLoad(VmapError vmapError) {
        if (vmapInterfaceLoader != null) {
          vmapInterfaceLoader.adFoxVmapLoadError(vmapError);
        }
      }
    });
  }

  public Vmap getVmap() {
    return vmap;
  }

  public void initializationLoadAd() {
     videoAdLoader = new VideoAdLoader(context);
     // Loaded ads arrive as a list and are forwarded unchanged. Without a VideoAdInterfaceLoader,
     // both success and failure are dropped.
     videoAdLoader.setOnVideoAdLoadedListener(new VideoAdLoader.OnVideoAdLoadedListener() {
      @Override
      public void onVideoAdLoaded(List<VideoAd> list) {
        if (videoAdInterfaceLoader != null) {
          videoAdInterfaceLoader.onVideoAdLoaded(list);
        }
      }

      @Override
      public void onVideoAdFailedToLoad(VideoAdError videoAdError) {
        if (videoAdInterfaceLoader != null) {
          videoAdInterfaceLoader.onVideoFaildedToLoaded(videoAdError);
        }
      }
    });
  }

  public void loadAd(AdBreak adBreak) {
    VastRequestConfiguration configuration = new VastRequestConfiguration.Builder(adBreak).build();
    loadAd(configuration);
  }

  public void loadAd(AdBreak adBreak, HashMap<String, String> params) {
    VastRequestConfiguration.Builder
        builder = new VastRequestConfiguration.Builder(adBreak);

    // A null map builds the request from the ad break alone, the same as the one-argument
    // overload.
    if (params != null) {
      builder.setParameters(params);
    }

    VastRequestConfiguration configuration = builder.build();
    loadAd(configuration);
  }

  private void loadAd(VastRequestConfiguration configuration) {
    // Throws NullPointerException if initializationLoadAd has not been called, because
    // videoAdLoader is still null.
    videoAdLoader.loadAd(context, configuration);
  }

}
