/*
 * Builds tracking URLs and sends them as fire-and-forget HTTP GETs with OkHttp. setVcid maps an
 * app channel id to the ids and names embedded by generateMediascopeRequest, so it must run before
 * requestMediascope, which otherwise dereferences a null vcid. The two public requestMonit
 * overloads build stats strings: one from player and display state, the other from timestamps,
 * key/value pairs and a server name fetched on a new thread through DownloadInformation.
 * getAdvertastingId supplies the advertising ID, falling back to a saved random digit ID.
 */
package alnera.ru.ctv.Analystic;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import alnera.ru.ctv.Download.DownloadInformation;
import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.mathlibrary.SettingsManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AnalysticMonitRequest {

    /**
     * Used for the device ID, time zone, network type and user agent lookups.
     */
    Context context;
    /**
     * ourVcid keeps the channel id as given and is what the monit URL reports; vcid holds the id
     * for the counter URL, and a non-null vcid is how generateMonitRequest knows setVcid ran.
     */
    private String ourVcid;
    private String vcid;
    private String accountName;
    private String tmsec;
    /**
     * Event type sent in both URL kinds; no shown code changes it from "1".
     */
    private String evtp = "1";

    public AnalysticMonitRequest(Context context){
        this.context = context;
    }

    /**
     * Returns true only for the seven mapped channels, which also set accountName and tmsec. Any
     * other id sets vcid to the id itself, leaves those two as they were and returns false.
     * Example: setVcid(157) gives vcid "1" and true; setVcid(200) gives vcid "200" and false.
     */
    public boolean setVcid(long external_ch_id){
        long channel_id = external_ch_id;
        ourVcid = String.valueOf(channel_id);

        // The cast keeps only the low 32 bits, so 4294967401 (2^32 + 105) is matched as 105.
        switch ((int) channel_id) {
            case 105:
                vcid = "671";
                accountName = "1tv_tv";
                tmsec = "1tv_tv-hb30-lime";
                return true;

            case 157:
                vcid = "1";
                accountName = "match_tv";
                tmsec = "matchtv_match-hb30-infolink";
                return true;

            case 130:
                vcid = "12388";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                return true;

            case 168:
                vcid = "12428";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                return true;

            case 109:
                vcid = "12426";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                return true;

            case 10184:
                vcid = "12730";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                return true;

            case 136:
                vcid = "12425";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                return true;

            default:
                vcid = "" + channel_id;
                break;
        }
        return false;
    }
    private String generateMediascopeRequest(long fts, long vts) {

        String appName;
        String catid;

        // vcid "671", set by channel 105 or by id 671 through the default branch, selects category
        // 67 and the first app name; every other vcid takes category 35 and the second.
        if(vcid.trim().equals("671")){
            catid = "67";
            appName = "alnera.ru.ctv";
        }else{
            catid = "35";
            appName = "com.infolink.limeiptv";
        }

        // Packs colon-separated key:value fields between "**" markers, followed by account,
        // language, charset and tmsec path parts; accountName and tmsec are appended as "null" if
        // no mapped channel was ever set.
        StringBuilder b = new StringBuilder("http://");
        b.append("www.tns-counter.ru/");
        b.append("V13a");
        b.append("**catid:").append(catid).append(":");
        b.append("vcid:").append(vcid).append(":");
        b.append("vcver:0").append(":");
        b.append("fts:").append(fts).append(":");
        b.append("vts:").append(vts).append(":");
        b.append("evtp:").append(evtp).append(":");
        b.append("dvtp:3").append(":");
        b.append("adid:").append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).append(":");
        b.append("advid:").append(getAdvertastingId(context)).append(":");
        b.append("app:").append(appName);

        b.append("**");
        b.append(accountName).append("/");
        b.append("ru").append("/");
        b.append("UTF-8").append("/");
        b.append("tmsec=").append(tmsec);
        b.append("/");

        return b.toString();
    }
    /**
     * Wraps a prebuilt field string: monit "a:b" yields "...V13a**a:b:app:<package>**".
     */
    private String generateMonitRequest(String monit) {
        String appName = "alnera.ru.ctvshka";

        StringBuilder b = new StringBuilder("http://");
        b.append("stats.example/");
        b.append("V13a");

        b.append("**").append(monit).append(":");
        b.append("app:").append(appName);

        b.append("**");

        return b.toString();
    }
    /**
     * Fields are key:value pairs joined by ':' inside "**" markers, which is why requestMonit
     * strips colons from an exception message before using it as the host.
     */
    private String generateMonitRequest(long fts, long vts, ArrayList<String[]> monitApp , String lastBitrate, String hostName, String itemAction) {

        StringBuilder b = new StringBuilder("http://");
        b.append("stats.example/");
        b.append("V13a");

        b.append("**");
        // vcid is only set by setVcid, so these four fields appear only after it has run; the id
        // written is ourVcid, the raw channel id.
        if(vcid != null) {
            b.append("vcid:").append(ourVcid).append(":");
            b.append("fts:").append(fts).append(":");
            b.append("vts:").append(vts).append(":");
            b.append("evtp:").append(evtp).append(":");
        }

        // Monit App monitApp
        if(monitApp != null) {
            // Each array supplies element 0 as key and element 1 as value, so {"bitrate","720"}
            // adds "bitrate:720:". An array shorter than two throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < monitApp.size(); i++) {
                b.append(monitApp.get(i)[0]); // key
                b.append(":").append(monitApp.get(i)[1]).append(":"); // value
            }
        }


        // Stays "3" when context is null or the lookup throws.
        String gmt = "3"; // default gmt
        try {
            if (context != null) {
                gmt = SettingsManager.UserTimeZone.getUserTimeZone(context); // gmt
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        b.append("advid:").append(getAdvertastingId(context)).append(":");
        b.append("reg:").append("false").append(":");
        b.append("tz:").append(gmt).append(":");

        String playerType = "exo_lite_player";
        b.append("player:").append(playerType).append(":");

        b.append("quality:").append(lastBitrate).append(":");
        b.append("region:").append("null_lite_region").append(":");
        b.append("net:").append(Network.getConnectivityStatusString(context)).append(":");
        b.append("host:").append(hostName);

        // optional action
        if(itemAction != null){
            b.append(":").append("action:").append(itemAction);
        }

        b.append(":").append("app:").append("alnera.ru.ctvshka");

        b.append("**");

        return b.toString();
    }
    /**
     * Needs setVcid first. A new OkHttpClient is built per call and the request is queued
     * asynchronously; failures are ignored, and the response is only closed, which releases its
     * connection.
     */
    public void requestMediascope(long fts, long vts){

        String url = generateMediascopeRequest(fts, vts);

        Request request = new Request.Builder().url(url).build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback() {

            @Override public void onFailure(Call call, IOException e){

            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
    /**
     * Player type: sound mode always reports lime_cdn. Otherwise the first match among
     * ValvoroPlayer, WebView, foreign URL and external CDN is used, else lime_cdn. Display mode:
     * Chromecast wins over sound mode, then window-in-window, else video player.
     */
    public void requestMonit(String channelId, boolean watchTv, String watchTvChName, PlayerType playerType, boolean isWindowInWindow, boolean fabForChromeCast, boolean fromExternalCdn, boolean isSoundMode, boolean isForeignUrlStream, String mUserTimeZone, String mStreamTimeZone)
    {
        String channelIdKey = "channel_id:";
        String channelName = ":channel_name:";
        String soundMode = ":display_mode:sound_mode";
        String playerTypeValvoroPlayer = ":player_type:valvoro_player:";
        String playerTypeLimeCDN = ":player_type:lime_cdn:";
        String playerTypeExternalCDN = ":player_type:external_cdn:";
        String displayChromecast = ":display_mode:chrome_cast";
        String playerTypeWebView = ":player_type:web_view:";
        String videoPlayer = ":display_mode:video_player";
        String windowInWindow = ":display_mode:window_in_window";
        String userTimeZone = "time_zone_user:";
        String streamTimeZone = ":time_zone_stream:";
        String playerTypeForeignUrl = ":player_type:foreign_url:";
        String tvMode = ":tv_mode:";

        // Example: channel "5", name "X", ValvoroPlayer, time zones "3" and "3", no mode flags and
        // watchTv true give
        // "channel_id:5:channel_name:X:player_type:valvoro_player:time_zone_user:3:time_zone_stream:3:display_mode:video_player:tv_mode:true".
        String mapMainString = channelIdKey + channelId + channelName + watchTvChName;

        if(!isSoundMode){
            if(playerType == PlayerType.ValvoroPlayer){
                mapMainString+=playerTypeValvoroPlayer;
            }else if(playerType == PlayerType.WebView){
                mapMainString+=playerTypeWebView;
            } else if (isForeignUrlStream) {
                mapMainString+=playerTypeForeignUrl;
            } else if(fromExternalCdn){
                mapMainString+=playerTypeExternalCDN;
            }else {
                mapMainString+=playerTypeLimeCDN;
            }
        }else {
            mapMainString+=playerTypeLimeCDN;
        }

        // Every player-type string ends in ':', so this key needs no leading colon.
        mapMainString+=userTimeZone+mUserTimeZone;
        mapMainString+=streamTimeZone+mStreamTimeZone;

        if(fabForChromeCast){
            mapMainString+=displayChromecast;
        }else if(isSoundMode){
            mapMainString+=soundMode;
        }else if(isWindowInWindow){
            mapMainString+=windowInWindow;
        }else{
            mapMainString+=videoPlayer;
        }

        if(watchTv){
            mapMainString += tvMode + "true";
        }else{
            mapMainString += tvMode + "false";
        }

        // No vcid, timestamp or advertising ID goes into this path's URL; the User-Agent header is
        // still added.
        requestMonit(generateMonitRequest(mapMainString));
    }
    /**
     * Runs off the calling thread: a new thread asks DownloadInformation for server info, and
     * whichever of its three callbacks fires turns the outcome into a host name and sends the
     * request. The surrounding try only catches failures in creating or starting the thread, not
     * in its body.
     */
    public void requestMonit(long fts, long vts, ArrayList<String[]> monitApp , String lastBitrate, String itemAction) {

        try {
            new Thread(() -> {

                DownloadInformation DI = new DownloadInformation();
                DI.setCallBackDownloadedInterface(new IDownloadInterface() {
                    @Override
                    public void callBackDownloadSuccess(String result) {
                        // Success uses the SERVER_NAME field of the JSON reply; the error callback
                        // passes null, which gives "NULL_SERVER_NAME".
                        String hostName = getServerName(result);
                        requestMonitFunction(fts, vts, monitApp , lastBitrate, hostName, itemAction);
                    }

                    @Override
                    public void callBackDownloadError() {
                        String hostName = getServerName(null);
                        requestMonitFunction(fts, vts, monitApp , lastBitrate, hostName, itemAction);

                    }

                    @Override
                    public void callBackDownloadException(Exception e) {
                        // Uses the exception message with colons removed, since ':' separates URL
                        // fields; a null message makes requireNonNull throw and keeps this
                        // fallback name.
                        String hostName = "CATCH_EXCEPTION_MSG_SERVER_NAME";
                        try {
                            hostName = (Objects.requireNonNull(e.getMessage())).replaceAll(":", "");
                        }catch (Exception ignored){

                        }
                        requestMonitFunction(fts, vts, monitApp , lastBitrate, hostName, itemAction);
                    }
                });
                DI.loadingRequestInformation();
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * null gives "NULL_SERVER_NAME"; invalid JSON or a missing SERVER_NAME key makes org.json
     * throw and gives "ERROR_PARSE_SERVER_NAME".
     */
    final String getServerName(String result) {
        String hostName;

        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                hostName = json.getString("SERVER_NAME");
            }catch (Exception e){
                hostName = "ERROR_PARSE_SERVER_NAME";
            }
        }else {
            hostName = "NULL_SERVER_NAME";
        }

        return hostName;
    }
    final void requestMonitFunction(long fts, long vts, ArrayList<String[]> monitApp , String lastBitrate, String hostName, String itemAction){
        requestMonit(generateMonitRequest(fts, vts, monitApp , lastBitrate, hostName, itemAction));
    }
    private void requestMonit(String url){

        // Same fire-and-forget send as requestMediascope, plus a User-Agent header from UserAgent.
        Request request = new Request.Builder().header("User-Agent", UserAgent.getUserAgent(context)).url(url).build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e){
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });

    }
    /**
     * Uses the Play services ID unless the user limited ad tracking. Any exception, including the
     * IllegalStateException the library throws when called on the main thread, falls back to the
     * saved random ID.
     */
    public static String getAdvertastingId(Context context){
        String id;
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                 if (adInfo.isLimitAdTrackingEnabled()){
                     id = generateRandomAdvertastingId(context);
                 }else {
                     id = adInfo.getId();
                 }
        } catch (Exception e) {
            id = generateRandomAdvertastingId(context);
        }
        return id;
    }
    /**
     * Reuses the ID stored by SettingsManager so the fallback stays the same across calls; only
     * when none is stored does it build and save a new one.
     */
    private static String generateRandomAdvertastingId(Context context){
        String id;
        try {
            id = SettingsManager.getAdvId(context); // previously saved random advertising id

            if (id == null) {
                // Builds an 8-4-4-4-12 layout of decimal digits joined by hyphens, 36 characters
                // in all, such as "12345678-0123-4567-8901-234567890123".
                id = generateRandomAdvertastingId(8) + "-";
                for (int i = 0; i < 3; i++) {
                    id += generateRandomAdvertastingId(4) + "-";
                }
                id += generateRandomAdvertastingId(12);
                SettingsManager.setAdvId(context, id);
            }
        }catch (Exception e){
            // Any exception from reading or saving returns this fixed ID instead.
            id = "00000000-0000-0000-0000-000000000000";
        }
        return id;
    }
    /**
     * Returns numLetters random decimal digits, so 4 yields something like "0371" and 0 an empty
     * string; a fresh Random is created per call.
     */
    private static String generateRandomAdvertastingId(int numLetters){
        Random rd = new Random();
        String id = "";
        for (int i = 0; i < numLetters; i++) {
            id += rd.nextInt(10); // 0..9
        }
        return id;
    }
}
