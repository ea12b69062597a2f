/*
 * Holds the player's settings as one mutable object built only through createConfiguration.
 * populateWithRemoteConfig fills most fields from a RemoteConfig, and the hosting code sets layout
 * resources, playlists, timezone and flags through package-private setters. setContentType also
 * derives urlType, so the two stay matched whenever the content type is changed through it.
 * playListPosition indexes the VOD list, moves with incPlayListPosition and decPlayListPosition,
 * and is read through getCurrentItem. The configuration state starts IN_PROGRESS and moves to
 * COMPLETE only when setConfigurationComplete is called; nothing in this class checks it.
 */
package ru.welsavia.channelone.tv1player.player;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.api.model.AdsSdkType;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.Orbit;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class PlayerConfiguration {

    /**
     * Two-stage flag; setConfigurationComplete is the only code that advances it, and nothing here
     * moves it back.
     */
    enum ConfigurationState {IN_PROGRESS, COMPLETE}

    private String userAgent;
    private boolean autoPlaybackAfterResume;
    private List<PlayListItem> vodPlayList;
    private List<PlayListItem> panelPlayList;
    /**
     * Index into vodPlayList, not panelPlayList; no bounds are kept on it here.
     */
    private int playListPosition;
    private PlaybackPosition playbackPosition;
    private int pauseRollDelay;
    private String apiUrl;
    private List<String> apiUrls;
    private String apiAdUrl;
    private List<String> apiAdUrls;
    private String apiSecureUrl;
    private String hlsSessionUrl;
    private List<String> hlsSessionUrls;
    private ValvoroPlayerMetaInfo.UrlType urlType;
    private ApiFormat apiFormat;
    /**
     * Starts as LIVE, but urlType is not derived from this default and stays null until
     * setContentType runs; populateWithRemoteConfig calls it first.
     */
    private ContentType contentType = ContentType.LIVE;
    private boolean usingAdInjections;
    private String adInjectionScheduleUrl;
    private List<String> adInjectionScheduleUrls;
    private int scheduleRefreshPeriod;
    private int connectTimeout;
    private int readTimeout;
    private String videoTitle;
    private boolean adSendCookies;
    private String adfoxGetIdUrl;
    private boolean isShowDebugInfo;
    /**
     * The only boolean field that defaults to true; populateWithRemoteConfig leaves it alone, so
     * only setCloseActivityWhenNegative changes it.
     */
    private boolean isCloseActivityWhenNegative = true;
    private AdsSdkType adsSdkType;
    private boolean isEnableTnsHeartbeatDuringAds;

    private List<Orbit> orbits;
    private List<VideoType> srcOrder;
    private int oneUrlMaxTries;
    private String restrictionsApiUrl;
    private List<String> restrictionsApiUrls;
    private String restrictionsReplacementUrl;
    private long restrictionsRefreshPeriod;
    private List<String> proxyTypeIpList;

    private int resLiveStreamControls;
    private int resVodVideoControls;
    private int resAdControls;
    private int cacheTimeStream;
    private int backgroundColor;

    private boolean isTvPlayer;
    private Tracking tracking;
    private String timezoneApiUrl;
    private String clientSelectedTimezone;
    private String defaultTimezone;
    private String epgUrl;

    private ConfigurationState configurationState = ConfigurationState.IN_PROGRESS;

    /**
     * The constructor is private, so this is the only way to get an instance; each new one starts
     * IN_PROGRESS with the field defaults.
     */
    static PlayerConfiguration createConfiguration() {
        return new PlayerConfiguration();
    }

    private PlayerConfiguration() {
    }

    ConfigurationState getConfigurationState() {
        return configurationState;
    }

    String getUserAgent() {
        return userAgent;
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    int getResLiveStreamControls() {
        return resLiveStreamControls;
    }

    void setResLiveStreamControls(int resLiveStreamControls) {
        this.resLiveStreamControls = resLiveStreamControls;
    }

    int getResVodVideoControls() {
        return resVodVideoControls;
    }

    int getCacheTimeStream() {
        return cacheTimeStream;
    }

    void setResVodVideoControls(int resVodVideoControls) {
        this.resVodVideoControls = resVodVideoControls;
    }

    int getResAdControls() {
        return resAdControls;
    }

    void setResAdControls(int resAdControls) {
        this.resAdControls = resAdControls;
    }

    ContentType getContentType() {
        return contentType;
    }

    void setContentType(ContentType contentType) {
        // Keeps urlType matched to contentType; urlType has no public setter, so this is the only
        // way to change it.
        this.contentType = contentType;
        setUrlType(contentType);
    }

    String getVideoTitle() {
        return videoTitle;
    }

    void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    boolean isAutoPlaybackAfterResume() {
        return autoPlaybackAfterResume;
    }

    void setAutoPlaybackAfterResume(boolean autoPlaybackAfterResume) {
        this.autoPlaybackAfterResume = autoPlaybackAfterResume;
    }

    int getPauseRollDelay() {
        return pauseRollDelay;
    }

    void setPauseRollDelay(int pauseRollDelay) {
        this.pauseRollDelay = pauseRollDelay;
    }

    ApiFormat getApiFormat() {
        return apiFormat;
    }

    void setApiFormat(ApiFormat apiFormat) {
        this.apiFormat = apiFormat;
    }

    String getApiUrl() {
        return apiUrl;
    }

    void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    ValvoroPlayerMetaInfo.UrlType getUrlType() {
        return urlType;
    }

    AdsSdkType getAdsSdkType() {
        return adsSdkType;
    }

    void setAdsSdkType(final AdsSdkType adsSdkType) {
        this.adsSdkType = adsSdkType;
    }

    /**
     * Maps LIVE to LIVE, VOD_VIDEO to VOD and CHANNEL_VIDEO to CHANNEL; any other ContentType
     * leaves urlType at its previous value. A null argument makes the switch throw
     * NullPointerException, after setContentType has already stored the null.
     */
    private void setUrlType(ContentType contentType) {
        switch (contentType) {
            case LIVE:
                urlType = ValvoroPlayerMetaInfo.UrlType.LIVE;
                break;
            case VOD_VIDEO:
                urlType = ValvoroPlayerMetaInfo.UrlType.VOD;
                break;
            case CHANNEL_VIDEO:
                urlType = ValvoroPlayerMetaInfo.UrlType.CHANNEL;
                break;
            default:
                break;
        }
    }

    String getApiAdUrl() {
        return apiAdUrl;
    }

    public String getClientSelectedTimezone() {
        return clientSelectedTimezone;
    }

    void setClientSelectedTimezone(final String clientSelectedTimezone) {
        this.clientSelectedTimezone = clientSelectedTimezone;
    }

    public String getDefaultTimezone() {
        return defaultTimezone;
    }

    public List<String> getApiUrls() {
        return apiUrls;
    }

    public List<String> getApiAdUrls() {
        return apiAdUrls;
    }

    public List<String> getHlsSessionUrls() {
        return hlsSessionUrls;
    }

    public List<String> getAdInjectionScheduleUrls() {
        return adInjectionScheduleUrls;
    }

    public List<String> getRestrictionsApiUrls() {
        return restrictionsApiUrls;
    }

    void setApiAdUrl(String apiAdUrl) {
        this.apiAdUrl = apiAdUrl;
    }

    String getApiSecureUrl() {
        return apiSecureUrl;
    }

    void setApiSecureUrl(String apiSecureUrl) {
        this.apiSecureUrl = apiSecureUrl;
    }

    String getHlsSessionUrl() {
        return hlsSessionUrl;
    }

    void setHlsSessionUrl(String hlsSessionUrl) {
        this.hlsSessionUrl = hlsSessionUrl;
    }

    boolean isUsingAdInjections() {
        return usingAdInjections;
    }

    void setUsingAdInjections(boolean usingAdInjections) {
        this.usingAdInjections = usingAdInjections;
    }

    String getAdInjectionScheduleUrl() {
        return adInjectionScheduleUrl;
    }

    void setAdInjectionScheduleUrl(String schedulesUrl) {
        this.adInjectionScheduleUrl = schedulesUrl;
    }

    int getScheduleRefreshPeriod() {
        return scheduleRefreshPeriod;
    }

    void setScheduleRefreshPeriod(int scheduleRefreshPeriod) {
        this.scheduleRefreshPeriod = scheduleRefreshPeriod;
    }

    List<PlayListItem> getPanelPlayList() {
        // Lazily creates an empty list so callers never receive null; the stored list itself is
        // returned, so changes made through it change the configuration.
        if (panelPlayList == null)
            panelPlayList = new ArrayList<>();
        return panelPlayList;
    }

    void setPanelPlayList(List<PlayListItem> panelPlayList) {
        this.panelPlayList = panelPlayList;
    }

    int getPlayListPosition() {
        return playListPosition;
    }

    void setPlayListPosition(int playListPosition) {
        this.playListPosition = playListPosition;
    }

    List<PlayListItem> getVodPlayList() {
        // Same lazy empty-list rule as the panel list; getCurrentItem relies on the list existing.
        if (vodPlayList == null)
            vodPlayList = new ArrayList<>();
        return vodPlayList;
    }

    void setVodPlayList(List<PlayListItem> videoPlayList) {
        this.vodPlayList = videoPlayList;
    }

    PlaybackPosition getPlaybackPosition() {
        return playbackPosition;
    }

    void setPlaybackPosition(PlaybackPosition playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    boolean isAdSendCookies() {
        return adSendCookies;
    }

    void setAdSendCookies(boolean adSendCookies) {
        this.adSendCookies = adSendCookies;
    }

    String getAdfoxGetIdUrl() {
        return adfoxGetIdUrl;
    }

    void setAdfoxGetIdUrl(String adfoxGetIdUrl) {
        this.adfoxGetIdUrl = adfoxGetIdUrl;
    }

    boolean isShowDebugInfo() {
        return isShowDebugInfo;
    }

    Tracking getTracking() {
        return tracking;
    }

    List<VideoType> getSrcOrder() {
        return srcOrder;
    }

    int getOneUrlMaxTries() {
        return oneUrlMaxTries;
    }

    List<String> getProxyTypeIpList() {
        return proxyTypeIpList;
    }

    public String getRestrictionsApiUrl() {
        return restrictionsApiUrl;
    }

    public String getRestrictionsReplacementUrl() {
        return restrictionsReplacementUrl;
    }

    public long getRestrictionsRefreshPeriod() { return restrictionsRefreshPeriod; }

    void setSrcOrder(List<VideoType> srcOrder) {
        this.srcOrder = srcOrder;
    }

    void setOneUrlMaxTries(int oneUrlMaxTries) {
        this.oneUrlMaxTries = oneUrlMaxTries;
    }

    boolean isEnableTnsHeartbeatDuringAds() {
        return isEnableTnsHeartbeatDuringAds;
    }

    boolean isCloseActivityWhenNegative() {
        return isCloseActivityWhenNegative;
    }

    void setCloseActivityWhenNegative(boolean closeActivityWhenNegative) {
        isCloseActivityWhenNegative = closeActivityWhenNegative;
    }

    public String getTimezoneApiUrl() {
        return timezoneApiUrl;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public List<Orbit> getOrbits() {
        return orbits;
    }

    boolean isTvPlayer() {
        return isTvPlayer;
    }

    void isTv(boolean tv) {
        // Works as the setter for isTvPlayer despite its name.
        isTvPlayer = tv;
    }

    void setConfigurationComplete() {
        configurationState = ConfigurationState.COMPLETE;
    }

    PlayListItem getCurrentItem() {
        // Reads the field directly rather than through getVodPlayList, so the list must have been
        // set or fetched first. A position outside 0..size-1 makes List.get throw
        // IndexOutOfBoundsException.
        return vodPlayList.get(playListPosition);
    }

    void incPlayListPosition() {
        // No bounds check; callers keep the position inside the VOD list before calling
        // getCurrentItem.
        playListPosition++;
    }

    void decPlayListPosition() {
        playListPosition--;
    }

    void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Resets contentType to LIVE first, which also sets urlType to LIVE. Layout resources,
     * playlists, playback position, background colour, client timezone, the TV flag and the close
     * flag are not touched here, so values set by the hosting code survive a call.
     */
    void populateWithRemoteConfig(RemoteConfig remoteConfig) {
        setContentType(ContentType.LIVE);

        // A missing user agent becomes an empty string, so readers never get null from this field
        // after population.
        userAgent = remoteConfig.getUserAgent() == null ? "" : remoteConfig.getUserAgent();
        adSendCookies = remoteConfig.isAdSendCookies();
        adfoxGetIdUrl = remoteConfig.getAdfoxGetIdUrl();
        orbits = remoteConfig.getOrbits();

        videoTitle = remoteConfig.getTitle();
        apiUrl = remoteConfig.getApiUrl();
        // The API, ad and HLS session URL lists get an empty list in place of null.
        // restrictionsApiUrls and proxyTypeIpList below are copied as they are and may stay null.
        apiUrls = remoteConfig.getApiUrls() == null ? new ArrayList<>() : remoteConfig.getApiUrls();
        apiAdUrl = remoteConfig.getApiAdUrl();
        apiAdUrls = remoteConfig.getApiAdUrls() == null ? new ArrayList<>() : remoteConfig.getApiAdUrls();
        hlsSessionUrl = remoteConfig.getHlsSessionUrl();
        hlsSessionUrls = remoteConfig.getHlsSessionUrls() == null ? new ArrayList<>() : remoteConfig.getHlsSessionUrls();
        apiFormat = remoteConfig.getApiFormat();
        // A null secure URL becomes an empty string, the same rule as the user agent.
        apiSecureUrl = remoteConfig.getApiSecureUrl() != null ? remoteConfig.getApiSecureUrl() : "";
        pauseRollDelay = remoteConfig.getPauseRollDelay();

        usingAdInjections = remoteConfig.isUsingAdInjections();
        // The schedule fields are written only when injections are on; otherwise they keep their
        // earlier values, which are null and 0 on a fresh object.
        if (usingAdInjections) {
            adInjectionScheduleUrl = remoteConfig.getAdInjectionScheduleUrl();
            adInjectionScheduleUrls = remoteConfig.getAdInjectionScheduleUrls() == null ? new ArrayList<>() : remoteConfig.getAdInjectionScheduleUrls();
            // Zero counts as unset. For example, 0 becomes 20 * 1000 = 20000, while 5000 is kept
            // as is. Negative values pass through unchanged.
            scheduleRefreshPeriod = remoteConfig.getScheduleRefreshPeriod() != 0 ? remoteConfig.getScheduleRefreshPeriod() : 20 * 1000;
        }

        autoPlaybackAfterResume = remoteConfig.isAutoPlaybackAfterResume();
        // Zero falls back to 10000 for the connect timeout and 15000 for the read timeout, the
        // same rule as the schedule period.
        connectTimeout = remoteConfig.getConnectTimeout() != 0 ? remoteConfig.getConnectTimeout() : 10 * 1000;
        readTimeout = remoteConfig.getReadTimeout() != 0 ? remoteConfig.getReadTimeout() : 15 * 1000;
        isShowDebugInfo = remoteConfig.isShowDebugInfo();
        tracking = remoteConfig.getTracking();
        srcOrder = remoteConfig.getSrcOrder();
        // The remote name differs: getMaxTriesForOneUrl feeds oneUrlMaxTries. Zero is stored as it
        // is, with no fallback.
        oneUrlMaxTries = remoteConfig.getMaxTriesForOneUrl();
        restrictionsApiUrl = remoteConfig.getRestrictionsApiUrl();
        restrictionsApiUrls = remoteConfig.getRestrictionsApiUrls();
        restrictionsReplacementUrl = remoteConfig.getRestrictionsReplacementUrl();
        restrictionsRefreshPeriod = remoteConfig.getRestrictionsRefreshPeriod();
        proxyTypeIpList = remoteConfig.getProxyTypeIpList();

        // The remote value is boxed and can be null; null becomes -1, and any other value is
        // unboxed into the int field.
        cacheTimeStream = remoteConfig.getCacheTimeStream() != null ? remoteConfig.getCacheTimeStream() : -1;
        // The remote "ads engine" value is stored as adsSdkType.
        adsSdkType = remoteConfig.getAdsEngine();
        isEnableTnsHeartbeatDuringAds = remoteConfig.isEnableTnsHeartbeatDuringAds();
        timezoneApiUrl = remoteConfig.getTimeZoneApiUrl();
        defaultTimezone = remoteConfig.getDefaultTimezone();
        epgUrl = remoteConfig.getEpgUrl();
    }
}
