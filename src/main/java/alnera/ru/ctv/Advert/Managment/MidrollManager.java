/*
 * Plays midroll video ads through the IMA SDK, keeping up to two loaded ads in two slots and
 * showing them one after another. loadAds walks a block list (the entries targeted at the current
 * channel, or the default list) and requests the next IMA block. The showIma callback puts each
 * result in a free slot and chains another request while a slot is still free. showAds moves a
 * slot into playing_ads_manager, and the event listener starts playback on LOADED and refills the
 * freed slot on STARTED. On ALL_ADS_COMPLETED a delayed runnable either shows the next ready ad or
 * reports the end of the midroll, all through flags shared across these callbacks.
 */
package alnera.ru.ctv.Advert.Managment;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctv.Advert.AdvertLogics.ImaForegroundLoader;
import alnera.ru.ctv.Advert.Managment.ManagmentInterfaces.MidrollInterface;
import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter;
import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter.AdvertBlockType;
import alnera.ru.ctv.Statitics.AdvertasingStatisticsReporter.AdvertShowType;
import alnera.ru.datachannels.Channel;
import alnera.ru.datachannels.DataAds;
import alnera.ru.mathlibrary.SettingsManager;

public class MidrollManager {

    private Context context;
    private ViewGroup midrollUiContainer;
    private Handler adsLoaderHandler, handlerStartAds;
    private Runnable runnableStartAds;
    /**
     * Delay in milliseconds before loadAds runs again after IMA reports that a block could not be
     * loaded.
     */
    private int ads_loader_handler_delay = 1000;
    /**
     * midroll_ads_is_now_allow starts true, so a new manager can show ads at once. ads_is_pausing
     * stops the delayed runnable from starting the next ad.
     */
    private boolean midroll_ads_is_now_allow = true, ads_is_pausing = false;
    /**
     * Gap in milliseconds between ALL_ADS_COMPLETED and the runnable that shows the next ready ad
     * or reports the finish.
     */
    private int timer_default = 2000;
    private Channel channel;
    /**
     * is_target_midrolls becomes true only when a targeted block matches the current channel.
     * sendStatiticsSlot uses it to choose which DataAds to report.
     */
    private boolean is_target_midrolls = false, tv_mode;
    /**
     * Each fill of a slot appends a block name here, and each show of that slot reads the next one
     * through pos_sch_one or pos_sch_two. So the nth fill of a slot is paired with its nth show.
     */
    private List<String> positionNameFirstList, positionNameSecondList;
    private DataAds defaultDataAds, targetDataAds;
    private String position_name_ima, playing_ads_name;
    /**
     * queue_position_ads is the index of the next block to request in the list being walked, and
     * it wraps to 0 at the end. pos_sch_one and pos_sch_two are read indices into the name lists.
     */
    private int queue_position_ads, pos_sch_one, pos_sch_two;
    /**
     * is_midroll_blocks_available records that an ima block was requested, which is what allows
     * the walk to wrap. Without it, a list with no ima entries would restart at 0 and recurse
     * without end.
     */
    private boolean is_midroll_blocks_available, first_queue_ads_manager_available, second_queue_ads_manager_available;
    /**
     * is_ads_playing_attempt is true from init until completion or error. is_ads_playing_started
     * becomes true only after STARTED, and it gates pause, resume and stop on the playing manager.
     */
    private boolean is_ads_playing_attempt, is_ads_playing_started;
    // Two preloaded ad slots; playing_ads_manager is the one currently shown
    private AdsManager first_queue_ads_manager, second_queue_ads_manager, playing_ads_manager;
    private MidrollInterface midrollInterface;


    /**
     * initializationAds must run first because loadAds needs the lists and DataAds. The
     * no-argument Handler binds to the calling thread's Looper, so construct this on a thread that
     * has one.
     */
    public MidrollManager(Context context, ViewGroup midrollUiContainer, boolean tv_mode, Channel channel) {
        this.context = context;
        this.midrollUiContainer = midrollUiContainer;
        this.tv_mode = tv_mode;
        this.channel = channel;
        initializationAds();
        initializationHandlerAndRunnableAds();
    }

    /**
     * Only swaps the reference. The targeted filter reads it on the next loadAds, while ads
     * already in the slots stay as chosen for the earlier channel.
     */
    public void upDateChannel(Channel channel){
        this.channel = channel;
    }

    private void initializationAds(){
        // Either DataAds may be null; both queue walkers check for that before reading them.
        defaultDataAds = SettingsManager.DataLoadAds.loadMid35DataAds(context);
        targetDataAds = SettingsManager.DataLoadAds.loadMid35TargetDataAds(context);
        positionNameFirstList = new ArrayList<>();
        positionNameSecondList = new ArrayList<>();
        adsLoaderHandler = new Handler();
    }

    /**
     * Cancels pending retry loads, then resets all queue state and removes the delayed next-ad
     * runnable. This also sets midroll_ads_is_now_allow to false, so showAds does nothing until
     * setMidrollAdsIsNowAllow(true) is called. The slot AdsManagers are only marked unavailable;
     * destroy is not called on them here.
     */
    public void destroyAds(){
        adsLoaderHandler.removeCallbacksAndMessages(null);
        cleanAllAdsFromQueue();
    }

    public void setMidrollInterface(MidrollInterface midrollInterface){
        this.midrollInterface = midrollInterface;
    }

    /**
     * After this, both slots count as empty and the next loadAds starts again from position 0 of
     * its list.
     */
    private void cleanImaAdsManager(){
        positionNameFirstList.clear();
        positionNameSecondList.clear();
        pos_sch_one = 0;
        pos_sch_two = 0;
        queue_position_ads = 0;
        is_midroll_blocks_available = false;
        first_queue_ads_manager_available = false;
        second_queue_ads_manager_available = false;
        midroll_ads_is_now_allow = false;
        ads_is_pausing = false;
        is_ads_playing_attempt = false;
        is_ads_playing_started = false;
        is_target_midrolls = false;
        removeHandlerAndRunnableAds();
    }

    public void setMidrollAdsIsNowAllow(boolean midrollAdsIsNow){
        this.midroll_ads_is_now_allow = midrollAdsIsNow;
    }

    public boolean getMidrollAdsIsNowAllow(){
        return midroll_ads_is_now_allow;
    }

    private void cleanAllAdsFromQueue(){
        cleanImaAdsManager();
    }

    public void loadAds(){
        loadTargetAdsFromQueue();
    }

    public void showAds(){
        showAdsFromQueue();
    }

    public void stopAds(){
        // The AdsManager is paused and destroyed only once STARTED has been seen. Before that,
        // this just reports the finish and marks the manager paused.
        stopAds(is_ads_playing_started);
    }

    private void stopAds(boolean is_ads_started){
        if (is_ads_started){
            if (playing_ads_manager != null){
                playing_ads_manager.pause();
                playing_ads_manager.destroy();
            }
        }
        if (midrollInterface != null) {
            midrollInterface.midrollAdsPlayingFinish();
        }
        // Keeps the delayed runnable from showing another ad. showAdsFromQueue clears the flag
        // again.
        ads_is_pausing = true;
    }

    public void pauseAds(){
        if (is_ads_playing_started && playing_ads_manager != null) {
            playing_ads_manager.pause();
        }
        // The flag is set even when nothing is playing yet, so a pending runnable will not start
        // the next ad.
        ads_is_pausing = true;
    }

    public void resumeAds(){
        if (is_ads_playing_started && playing_ads_manager != null) {
            playing_ads_manager.resume();
        }
        // Only clears the flag. It does not repost the runnable that a paused run skipped, so the
        // next ad needs an explicit showAds.
        ads_is_pausing = false;
    }

    public boolean adsIsPausing(){
        return ads_is_pausing;
    }

    public boolean adsIsAvailable(){
        // Reports false while an ad is being initialised or played, even if a slot is ready.
        if (!is_ads_playing_attempt) {
            return (first_queue_ads_manager_available && first_queue_ads_manager != null) || (second_queue_ads_manager_available && second_queue_ads_manager != null);
        } else {
            return false;
        }
    }

    public boolean isAdsPlayingStarted(){
        return is_ads_playing_started;
    }

    // Loads blocks targeted at the current channel; falls back to the default queue when no targeted data exists
    private void loadTargetAdsFromQueue(){
        // Targeted data is used whenever it has entries. If none of them lists this channel, the
        // buffered lists stay empty and nothing is requested; the default list is used only when
        // targeted data is null or empty.
        if (targetDataAds != null && targetDataAds.getTypeSdkList().size() > 0) {

            List<String> type_sdk_array = targetDataAds.getTypeSdkList();
            List<String> type_identity_array = targetDataAds.getTypeIdentityList();
            List<String> url_array = targetDataAds.getUrlList();
            List<String> code_array = targetDataAds.getCodeList();
            List<Integer> type_block_array = targetDataAds.getTypeBlockList();
            List<String> id_array = targetDataAds.getIdList();
            List<List<String>> channels_ids_array = targetDataAds.getChannels_ids();

            List<String> buff_type_sdk_array = null;
            List<String> buff_type_identity_array = null;
            List<String> buff_url_array = null;
            List<String> buff_code_array = null;
            List<Integer> buff_type_block_array = null;
            List<String> buff_id_array = null;

            if (type_sdk_array != null && type_identity_array != null && url_array != null && code_array != null && type_block_array != null && id_array != null && channels_ids_array != null) {
                buff_type_sdk_array = new ArrayList<>();
                buff_type_identity_array = new ArrayList<>();
                buff_url_array = new ArrayList<>();
                buff_code_array = new ArrayList<>();
                buff_type_block_array = new ArrayList<>();
                buff_id_array = new ArrayList<>();

                // Example: with channel id lists [["5"],["7"],["5","9"]] and channel "5", entries
                // 0 and 2 are kept. Calls then load entry 0, then entry 2, then wrap and load
                // entry 0 again.
                for (int i = 0; i < channels_ids_array.size(); i++) {
                    for (int b = 0; b < channels_ids_array.get(i).size(); b++) {
                        // An entry that lists the same channel id twice is added twice. The filter
                        // is rebuilt on every call.
                        if (channel.getId().equals(channels_ids_array.get(i).get(b))) {
                            is_target_midrolls = true;
                            buff_type_sdk_array.add(type_sdk_array.get(i));
                            buff_type_identity_array.add(type_identity_array.get(i));
                            buff_url_array.add(url_array.get(i));
                            buff_code_array.add(code_array.get(i));
                            buff_type_block_array.add(type_block_array.get(i));
                            buff_id_array.add(id_array.get(i));
                        }
                    }
                }
            }



            if (buff_type_sdk_array != null && buff_type_sdk_array.size() > 0) {
                if (buff_type_sdk_array.size() > 0 && queue_position_ads < buff_type_sdk_array.size()) {
                    // Types other than ima and ima_tv are skipped by advancing and recursing. Each
                    // recursion either requests one ima block or reaches the end of the list.
                    switch (buff_type_sdk_array.get(queue_position_ads)) {
                        case "ima":
                        case "ima_tv":
                            position_name_ima = buff_type_identity_array.get(queue_position_ads) + ":" + buff_id_array.get(queue_position_ads);
                            loadIma(buff_url_array.get(queue_position_ads));
                            queue_position_ads++;
                            is_midroll_blocks_available = true;
                            break;
                        default:
                            queue_position_ads++;
                            loadAds();
                            break;
                    }
                } else {
                    // End of the list: restart from the first block, but only if some ima block
                    // exists.
                    queue_position_ads = 0;
                    if (is_midroll_blocks_available){ loadAds();}
                }
            }
        } else {
            loadAdsFromQueue();
        }
    }

    private void loadAdsFromQueue(){
        if (defaultDataAds != null) {
            List<String> type_sdk_array = defaultDataAds.getTypeSdkList();
            List<String> type_identity_array = defaultDataAds.getTypeIdentityList();
            List<String> id_array = defaultDataAds.getIdList();
            List<String> url_array = defaultDataAds.getUrlList();

            // Example: types ["ima","vast","ima_tv"] load position 0 on the first call. The second
            // call skips position 1 and loads position 2, and the third wraps to 0 and loads
            // position 0.
            if (type_sdk_array.size() > 0 && queue_position_ads < type_sdk_array.size()) {
                switch (type_sdk_array.get(queue_position_ads)) {
                    case "ima":
                    case "ima_tv":
                        position_name_ima = type_identity_array.get(queue_position_ads) + ":" + id_array.get(queue_position_ads);
                        loadIma(url_array.get(queue_position_ads));
                        queue_position_ads++;
                        is_midroll_blocks_available = true;
                        break;
                    default:
                        queue_position_ads++;
                        loadAds();
                        break;
                }
            } else {
                queue_position_ads = 0;
                if (is_midroll_blocks_available) {
                    loadAds();
                }
            }
        }
    }

    private void showAdsFromQueue(){
        // Nothing happens while midrolls are not allowed, not even a load.
        if (midroll_ads_is_now_allow) {
            ads_is_pausing = false;
            if (!first_queue_ads_manager_available && !second_queue_ads_manager_available) {
                // No ready slot, so a block is requested instead. The showIma callback only fills
                // a slot, so the ad is shown only by a later showAds.
                loadAds();
            } else {
                // The previous manager is destroyed before it is replaced, and the first slot is
                // taken before the second.
                if (playing_ads_manager != null) {
                    playing_ads_manager.destroy();
                }
                if (first_queue_ads_manager_available) {
                    playing_ads_manager = first_queue_ads_manager;
                    first_queue_ads_manager_available = false;
                    // Reads the name appended when this slot was filled, keeping reports tied to
                    // the block now shown.
                    playing_ads_name = positionNameFirstList.get(pos_sch_one);
                    pos_sch_one++;
                } else {
                    playing_ads_manager = second_queue_ads_manager;
                    second_queue_ads_manager_available = false;
                    playing_ads_name = positionNameSecondList.get(pos_sch_two);
                    pos_sch_two++;
                }
                if (playing_ads_manager != null) {
                    showVideoIma();
                }
            }
        }
    }

    private void loadIma(String url){
        ImaForegroundLoader imaForegroundLoader = new ImaForegroundLoader(context, url, midrollUiContainer);
        imaForegroundLoader.setImaInterface(new ImaForegroundLoader.ImaInterface() {
            @Override
            public void showIma(AdsManager adsManager) {
                // The first free slot is filled, then the next block is requested while a slot is
                // still free. A later ad is dropped if both are taken.
                // position_name_ima is read here when the callback fires, not when the request was
                // made.
                if (!first_queue_ads_manager_available) {
                    first_queue_ads_manager = adsManager;
                    first_queue_ads_manager_available = true;
                    positionNameFirstList.add(position_name_ima);
                    AdvertasingStatisticsReporter.sendRecivied(tv_mode, position_name_ima);
                    if (!second_queue_ads_manager_available) {
                        loadAds();
                    }
                } else if (!second_queue_ads_manager_available) {
                    second_queue_ads_manager = adsManager;
                    second_queue_ads_manager_available = true;
                    positionNameSecondList.add(position_name_ima);
                    AdvertasingStatisticsReporter.sendRecivied(tv_mode, position_name_ima);
                } else {
                    adsManager.destroy();
                }
            }

            @Override
            public void adNotLoaded() {
                // The retry runs through loadAds after the delay, by which time queue_position_ads
                // has already moved past the failed block. So the next block in the list is
                // requested, not the same one.
                adsLoaderHandler.postDelayed(() -> loadAds(), ads_loader_handler_delay);
                AdvertasingStatisticsReporter.sendBadRecivied(tv_mode, position_name_ima);
            }
        });
        imaForegroundLoader.loadAd();
        try {
            // The request is reported after loadAd has been called, and any exception from the
            // reporter is only printed.
            AdvertasingStatisticsReporter.sendRequestAdvertasing(tv_mode, position_name_ima);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showVideoIma(){
        // This flag keeps adsIsAvailable false. successImaVideo, playingImaError and
        // cleanImaAdsManager reset it.
        is_ads_playing_attempt = true;
        // Fresh listeners are added to each manager taken from a slot, before init begins loading
        // it.
        playing_ads_manager.addAdErrorListener(new MyAdEventErrorListener());
        playing_ads_manager.addAdEventListener(new MyAdEventListener());
        playing_ads_manager.init();
    }

    private void playingImaError(){
        // Clears the playing state and tells the interface that no midroll is playing.
        midrollUiContainer.setVisibility(View.GONE);
        is_ads_playing_attempt = false;
        is_ads_playing_started = false;
        if (midrollInterface != null){
            midrollInterface.setTouchVisibility(View.GONE);
            midrollInterface.isMidrollAdsPlaying(false);
        }
        // If a slot is ready, it is shown at once. loadAds below runs in either case to keep the
        // slots filled.
        if (first_queue_ads_manager_available || second_queue_ads_manager_available) {
            showAdsFromQueue();
        }
        loadAds();
    }

    /**
     * Routes IMA events of the playing manager into playback control and statistics, all reported
     * under playing_ads_name.
     */
    private class MyAdEventListener implements AdEvent.AdEventListener {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            if (playing_ads_manager == null){
                playingImaError();
                AdvertasingStatisticsReporter.sendError(tv_mode, playing_ads_name, "ADSManager is NULL");
                return;
            }
            switch (adEvent.getType()) {
                case LOADED:
                    // Playback starts only once IMA reports the ad as loaded after init.
                    playing_ads_manager.start();
                    break;
                case CLICKED:
                    AdvertasingStatisticsReporter.sendMoreDetails(tv_mode, playing_ads_name);
                    break;
                case STARTED:
                    // If midrolls were disallowed while this ad was loading, it is stopped and all
                    // queue state is reset instead of being shown.
                    if (midroll_ads_is_now_allow) {
                        midrollUiContainer.setVisibility(View.VISIBLE);
                        is_ads_playing_started = true;
                        // Requests a block for the slot that showAdsFromQueue freed, while this ad
                        // plays.
                        loadAds();
                        if (midrollInterface != null) {
                            midrollInterface.isMidrollAdsPlaying(true);
                            midrollInterface.setTouchVisibility(View.VISIBLE);
                        }
                        if (channel != null) {
                            AdvertasingStatisticsReporter.sendShowAds(tv_mode, AdvertShowType.Mid35, AdvertBlockType.Video, playing_ads_name, channel.getName_ru(), channel.getId());
                        }
                    } else {
                        stopAds(true);
                        destroyAds();
                    }
                    break;
                case FIRST_QUARTILE:
                    AdvertasingStatisticsReporter.sendFirstQuartile(tv_mode, playing_ads_name);
                    break;
                case MIDPOINT:
                    AdvertasingStatisticsReporter.sendMidQuartile(tv_mode, playing_ads_name);
                    break;
                case THIRD_QUARTILE:
                    AdvertasingStatisticsReporter.sendThirdQuartile(tv_mode, playing_ads_name);
                    break;
                case COMPLETED:
                    AdvertasingStatisticsReporter.sendCompleteQuartile(tv_mode, playing_ads_name);
                    break;
                case SKIPPED:
                    AdvertasingStatisticsReporter.sendSkipped(tv_mode, playing_ads_name);
                    break;
                case ALL_ADS_COMPLETED:
                    if (midrollInterface != null) {
                        midrollInterface.isMidrollAdsPlaying(false);
                    }
                    // Hands over to successImaVideo, which schedules either the next ad or the
                    // finish.
                    successImaVideo();
                    break;
            }
        }
    }

    private class MyAdEventErrorListener implements AdErrorEvent.AdErrorListener {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            playingImaError();
            AdvertasingStatisticsReporter.sendError(tv_mode, playing_ads_name, adErrorEvent.getError().getMessage());
        }
    }

    /**
     * Reports the slot with the targeted DataAds only after a targeted block matched the current
     * channel since the last reset. Otherwise it uses the default DataAds.
     */
    public void sendStatiticsSlot(String channelID, String channelName){
        if (is_target_midrolls){
            AdvertasingStatisticsReporter.sendSlotAdsMid35(tv_mode, AdvertShowType.Mid35, channelID, channelName, targetDataAds);
        } else {
            AdvertasingStatisticsReporter.sendSlotAdsMid35(tv_mode, AdvertShowType.Mid35, channelID, channelName, defaultDataAds);
        }
    }

    /**
     * Creates the handler and runnable once, from the constructor, and reuses them for every
     * delayed next-ad check.
     */
    private void initializationHandlerAndRunnableAds(){
        if (handlerStartAds == null){
            handlerStartAds = new Handler();
        }
        if (runnableStartAds == null){
            // Shows the next preloaded ad, or reports the end of the midroll when nothing was loaded
            runnableStartAds = () -> {
                // The finish branch is taken when neither slot holds a ready ad.
                if (!first_queue_ads_manager_available && !second_queue_ads_manager_available){
                    if (midrollInterface != null){
                        midrollInterface.midrollAdsPlayingFinish();
                    }
                } else {
                    // While paused, nothing is shown and the runnable is not reposted, so the
                    // chain stops until showAds is called.
                    if (!ads_is_pausing){
                        showAds();
                    }
                }
            };
        }
    }

    private void removeHandlerAndRunnableAds(){
        // Only the next-ad runnable is removed here. Retry loads on adsLoaderHandler are cancelled
        // separately in destroyAds.
        try {
            if (handlerStartAds != null && runnableStartAds != null) {
                handlerStartAds.removeCallbacks(runnableStartAds);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void successImaVideo(){
        // Hides the ad UI and clears the playing flags, so adsIsAvailable can report ready slots
        // again.
        midrollUiContainer.setVisibility(View.GONE);
        if (midrollInterface != null){
            midrollInterface.setTouchVisibility(View.GONE);
        }
        is_ads_playing_attempt = false;
        is_ads_playing_started = false;
        // After the gap, the runnable shows the next ready slot or reports that the midroll is
        // over.
        handlerStartAds.postDelayed(runnableStartAds, timer_default);
    }
}
