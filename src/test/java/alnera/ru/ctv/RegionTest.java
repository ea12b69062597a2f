package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import alnera.ru.ctv.DialogRegion.DialogRegion;
import alnera.ru.ctv.Download.DownloadPlaylist;
import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.jsonparser.JSONparser;
import alnera.ru.mathlibrary.SettingsManager.UserRegion;
import stubs.server.AppServer;

/** The region logic: the dialog's choice and what the playlist request makes of the stored region. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Test
    public void dialogOpensOnTheStoredRegionAndStoresNoRegionAsZeroBeforeItTells() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserRegion.setUserDataAutoRegion(activity, 66);
        List<Integer> told = new ArrayList<>();
        DialogRegion region = new DialogRegion();
        region.setDialogRegionInterface(new DialogRegion.DialogRegionInterface() {
            @Override
            public void needChangeRegion() {
            }

            @Override
            public void userAcceptRegion() {
                told.add(UserRegion.getUserRegion(activity));
                told.add(UserRegion.getUserDataAutoRegion(activity));
                told.add(UserRegion.isUserIgnoreRegion(activity) ? 1 : 0);
            }

            @Override
            public void userDismissRegion() {
            }
        });
        region.showDialogRegion(activity, false, JSONparser.ParseRegionDataFromJson(new JSONObject("{\"regions\":["
                + "{\"code\":77,\"name\":\"Москва\",\"channel\":105},{\"code\":66,\"name\":\"Екатеринбург\",\"channel\":106}]}")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner_user_region);
        ShadowLooper.idleMainLooper();
        assertEquals("Екатеринбург", spinner.getSelectedItem());

        spinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("[0, 0, 0]", told.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playlistCarriesTheRegionOnlyWhenOneIsChosenAndNotIgnored() throws Exception {
        AppServer.startOnce();
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        UserRegion.setUserRegion(context, 66);
        assertEquals("", playlistQuery(context)); // regions are ignored until the user has chosen
        UserRegion.setUserIsNotIgnoreRegion(context);
        assertEquals("region_code=66", playlistQuery(context));
        UserRegion.setUserRegion(context, 0);
        assertEquals("", playlistQuery(context));
    }

    private static String playlistQuery(Context context) throws Exception {
        AppServer.clearRequests();
        CountDownLatch done = new CountDownLatch(1);
        DownloadPlaylist download = new DownloadPlaylist();
        download.setCallBackDownloadInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String response) {
                done.countDown();
            }

            @Override
            public void callBackDownloadError() {
            }

            @Override
            public void callBackDownloadException(Exception e) {
            }
        });
        download.loadingPlaylist(context, "3", false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        for (Map<String, Object> r : AppServer.requests()) {
            if ("/api/v3/playlist".equals(r.get("path"))) return (String) r.get("query");
        }
        throw new AssertionError("no playlist request");
    }
}
