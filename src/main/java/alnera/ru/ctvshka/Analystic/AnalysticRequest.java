/*
 * Builds and sends viewing-statistics hits as GET URLs made of colon-separated key:value fields.
 * setVcid must run first: it sets the channel fields both URL builders read, and the counter URL
 * calls vcid.trim(), which throws while vcid is null. requestMediascope sends the counter URL
 * directly; requestMonit first fetches request information through DownloadInfo, takes a server
 * name from it and then sends the monitoring URL. Both URLs carry an advertising id resolved by
 * getAdvertastingId, and requests go out asynchronously with OkHttp, their results ignored apart
 * from closing the response.
 */
package alnera.ru.ctvshka.Analystic;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import alnera.ru.ctvshka.Others.Ua;
import alnera.ru.ctvshka.network.DownloadCallback;
import alnera.ru.ctvshka.network.DownloadInfo;
import alnera.ru.mathlibrary.SettingsManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AnalysticRequest {
    /**
     * evtp stays "1" in the shown code; accountName, ourVcid and tmsec are written only by
     * setVcid.
     */
    private String evtp = "1", accountName, ourVcid, tmsec;

    /**
     * Null until setVcid runs; while it is null the monitoring URL leaves out its channel block.
     */
    private String vcid;
    Context context;
    public AnalysticRequest(Context context){
        this.context = context;
    }
    private String generateMediascopeRequest(long fts, long vts){
        String app, catid;
        // Channel 105 maps to vcid "671" in setVcid and gets category 67 with this app's package;
        // every other vcid gets category 35 and the other package name.
        if(vcid.trim().equals("671")){
            catid = "67";
            app = "alnera.ru.ctvshka";
        }else{
            catid = "35";
            app = "com.infolink.limeiptv";
        }
        return "http://www.tns-counter.ru/V13a**" +
                "catid:" + catid +
                ":vcid:" + vcid +
                ":vcver:0:" +
                "fts:" + fts +
                ":vts:" + vts +
                ":evtp:" + evtp +
                ":dvtp:3:" +
                "adid:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                ":advid:" + getAdvertastingId(context)+
                ":app:" + app + "**" +
                accountName + "/ru/" +
                "UTF-8/" +
                "tmsec=" + tmsec + "/";
    }
    private String generateMonitRequest(long fts, long vts, ArrayList<String[]> params, String quality, String server_name, String action){
        String app;


        StringBuilder monitUrl = new StringBuilder("http://");
        monitUrl.append("monit.media.example/V13a**");

        // The channel block is added only after setVcid has run, and it writes ourVcid, the raw id
        // given to setVcid.
        if(vcid != null){
            monitUrl.append("vcid:" + ourVcid + ":" +
                    "fts:" + fts + ":" +
                    "vts:" + vts + ":" +
                    "evtp:" + evtp + ":");
        }

        // Each params entry contributes its first two elements, so {"a","1"} adds "a:1:"; every
        // entry needs at least two elements.
        if(params != null){
            for (int i = 0; i < params.size(); i ++){
                monitUrl.append(params.get(i)[0] + ":" + params.get(i)[1] + ":");
            }
        }

        String track;

        // tz is the stored time zone text before its first colon, e.g. "3:00" gives "3"; a null
        // context or any exception falls back to "3".
        try{
            if(context != null){
                String[] timeZone = SettingsManager.getTimeZone(context).split(":");
                track = timeZone[0];
            }else{
                track = "3";
            }
        }catch (Exception e){
            track = "3";
        }

        String is_track = "false";

        monitUrl.append("advid:" + getAdvertastingId(context) +
                ":reg:" + is_track +
                ":tz:" + track +
                ":player:" + "exo_lite_player" +
                ":quality:" + quality +
                ":region:" + "null_lite_region" +
                ":net:" + Network.getConnectivityStatusString(this.context) +
                ":host:" + server_name);

        // The action field is present only when action is non-null.
        if(action != null){
            monitUrl.append(":action:" + action);
        }


        app = "alnera.ru.ctvshka";
        monitUrl.append(":app:" + app + "**");

        return monitUrl.toString();
    }

    /**
     * Returns length random decimal digits as text, so leading zeros are kept; length 4 might give
     * "0371".
     */
    private static String generateRandomAdvertastingId(int length){
        Random r = new Random();
        String id = "";

        for(int i = 0; i < length; i++){
            id = id + r.nextInt(10);
        }
        return id;
    }

    /**
     * Reuses the id saved through SettingsManager; if there is none, builds digit groups
     * 8-4-4-4-12 (8 digits and a dash, three times 4 digits and a dash, then 12 digits, 36
     * characters) and saves it so later calls return the same id. Any exception returns the fixed
     * default instead.
     */
    private static String generateRandomAdvertastingId(Context context){
        String defaultValue = "00000000-0000-0000-0000-000000000000";
        try {
            String advId = SettingsManager.getAdvId(context);
            if (advId == null){
                String tempAdvid = generateRandomAdvertastingId(8) + "-";
                int i = 0;
                while (i < 3){
                    tempAdvid = tempAdvid + generateRandomAdvertastingId(4) + "-";
                    i++;
                }
                tempAdvid = tempAdvid + generateRandomAdvertastingId(12);

                advId = tempAdvid;
                SettingsManager.setAdvId(context, advId);
            }
            return advId;
        }catch (Exception e){
            return defaultValue;
        }
    }
    /**
     * Returns the platform advertising id unless the user limited ad tracking. The lookup blocks
     * and throws when run on the main thread; that, any other exception, limited tracking or null
     * info all yield the locally generated id.
     */
    public static String getAdvertastingId(Context context){
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if(idInfo.isLimitAdTrackingEnabled()){
                return generateRandomAdvertastingId(context);
            }
        } catch (Exception e) {
            return generateRandomAdvertastingId(context);
        }
        String advId = null;
        if(idInfo != null){
            advId = idInfo.getId();
            return advId;
        }else{
            return generateRandomAdvertastingId(context);
        }
    }

    /**
     * Takes SERVER_NAME from a JSON string, e.g. {"SERVER_NAME":"edge1"} gives "edge1"; invalid
     * JSON or a missing key gives "ERROR_PARSE_SERVER_NAME", and null gives "NULL_SERVER_NAME".
     */
    private String getServerName(String serverName){
        if(serverName != null){
            try{
                JSONObject serverNameJson = new JSONObject(serverName);
                serverName = serverNameJson.getString("SERVER_NAME");
            }catch (Exception e){
                serverName = "ERROR_PARSE_SERVER_NAME";
            }
        }else{
            serverName = (serverName == null? "NULL_SERVER_NAME" : serverName);
        }
        return serverName;
    }


    private void requestMonitFunction(Context context, long fts, long vts, ArrayList<String[]> params, String quality, String server_name, String action){
        String url = generateMonitRequest(fts, vts, params, quality, server_name, action);
        // Sends the monitoring URL with a User-Agent from Ua.getUa; failures are dropped, and the
        // response is closed so its connection is released.
        Request request = new Request.Builder()
                .header("User-Agent", Ua.getUa(context))
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {}
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
    }
    public void requestMediascope(long fts, long vts){
        String url = generateMediascopeRequest(fts, vts);
        // Same fire-and-forget send as requestMonitFunction, but without a User-Agent header.
        Request request = new Request.Builder()
                .url(url).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {}
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
    }
    public void requestMonit(final long fts, final long vts, final ArrayList<String[]> params, final String quality, final String action){
        DownloadInfo downloadInfo = new DownloadInfo();
        // The hit is sent only from a DownloadInfo callback: on success with the server name
        // parsed from the JSON, on error with the error text as the host value.
        downloadInfo.loadingRequestInformation(new DownloadCallback() {
            @Override
            public void onSuccess(String json) {
                String server_name = getServerName(json);
                requestMonitFunction(context, fts, vts, params, quality, server_name, action);
            }
            @Override
            public void onError(String serverName) {
                // Colons are removed because they separate the URL's fields, so "a:b" becomes
                // "ab"; a null text becomes "NULL_SERVER_NAME".
                if(serverName != null){
                    try {
                        serverName = serverName.replaceAll(":", "");
                    }catch (Exception e){
                        serverName = "CATCH_EXCEPTION_MSG_SERVER_NAME";
                    }

                }else{
                    serverName = getServerName(null);
                }
                requestMonitFunction(context, fts, vts, params, quality, serverName, action);
            }
        });
    }
    // Maps our channel id to Mediascope counter parameters; returns false when the channel has none
    public boolean setVcid(long ourVcid){
        // ourVcid always keeps the raw id as text; the seven known ids also set vcid, accountName
        // and tmsec and return true, while any other id is copied into vcid and leaves accountName
        // and tmsec from an earlier call.
        boolean gotVcid = false;
        this.ourVcid = String.valueOf(ourVcid);
        switch ((int) ourVcid){
            case 105:
                vcid = "671";
                accountName = "1tv_tv";
                tmsec = "1tv_tv-hb30-lime";
                gotVcid = true;
                break;
            case 136:
                vcid = "12425";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                gotVcid = true;
                break;
            case 168:
                vcid = "12428";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                gotVcid = true;
                break;
            case 10184:
                vcid = "12730";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                gotVcid = true;
                break;
            case 109:
                vcid = "12426";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                gotVcid = true;
                break;
            case 157:
                vcid = "1";
                accountName = "match_tv";
                tmsec = "matchtv_match-hb30-infolink";
                gotVcid = true;
                break;
            case 130:
                vcid = "12388";
                accountName = "tnt_tv";
                tmsec = "tnt_tnt-hb30-infolink";
                gotVcid = true;
                break;
            default:
                vcid = "" + ourVcid;
        }
        return gotVcid;
    }
}
