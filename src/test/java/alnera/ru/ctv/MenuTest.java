/*
 * Drives MainActivity's side menu under Robolectric against the local app server. Each test
 * launches the activity through start(), clicks one menu entry, and checks what follows: a dialog,
 * a started intent, a request recorded by the server, a metrics event or a log line. The static
 * helpers are shared by all tests. await pumps the main looper while other threads post to it,
 * requests filters the server's recorded requests by path, and openFirstChannel waits for the
 * channel list before tapping its first row. notBought runs before every test, so billing reports
 * no purchases unless a test sets some.
 */
package alnera.ru.ctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.yandex.metrica.YandexMetrica;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import alnera.ru.ctv.Others.CtvWebViewClient;
import alnera.ru.mathlibrary.Advertasing;
import stubs.server.AppServer;

/** The side menu of MainActivity: one test a job, then the branches they rest on. */
@RunWith(AppTestRunner.class)
public class MenuTest {

    /** Runs the main looper until cond holds (network callbacks post to it from OkHttp threads). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // The deadline is checked before each pass, so a condition that never holds fails the test
        // with "timed out" after 60 seconds instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the callbacks posted since the last one, then sleeps 50 ms so the
            // network threads have time to post more.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The requests of the app's server on that path, oldest first. */
    static List<Map<String, Object>> requests(String path) {
        // Keeps a request only when its "path" entry equals path exactly; an entry without a path
        // never matches, because equals(null) is false.
        return AppServer.requests().stream().filter(r -> path.equals(r.get("path"))).collect(Collectors.toList());
    }

    /** Starts the program, as a device does, once the client settings and playlist arrived. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> start() throws Exception {
        // Clearing right after the server is started means the waits below see only this launch's
        // requests, not those of an earlier test.
        AppServer.startOnce();
        AppServer.clearRequests();
        // The device's id, which a device always has (Robolectric has none): the rating is sent with it.
        Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The cast is unchecked, which is what the method's SuppressWarnings covers.
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) Launcher.launch();
        // Returns as soon as the server has recorded at least one request on this playlist path.
        await(() -> !requests("/api/v3/playlist").isEmpty());
        return main;
    }

    /** Taps the first channel of the list, which opens the player. */
    static void openFirstChannel(MainActivity activity) throws InterruptedException {
        // Both checks are needed: the list may not be in the layout yet (null), and once it is,
        // its rows exist only after the adapter has laid them out.
        await(() -> activity.findViewById(R.id.recyclerChannels) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerChannels)).getChildCount() > 0);
        RecyclerView channels = activity.findViewById(R.id.recyclerChannels);
        // Cleared just before the tap, so later checks see only the requests the tap causes, such
        // as the player's stream requests.
        AppServer.clearRequests();
        channels.getChildAt(0).findViewById(R.id.rootView).performClick();
    }

    @Before
    public void notBought() {
        // Called with no SKUs, so every test starts with nothing bought;
        // boughtSubscriptionTurnsAdsOff replaces this with one SKU before it starts the activity.
        BillingClient.testSetPurchasedSkus();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.menuCtvInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expects the label in the form "Версия name (code)", with version name 9.9.9 and code
        // 999.
        assertEquals("Версия 9.9.9 (999)", ((TextView) dialog.findViewById(R.id.versionText)).getText().toString());
        dialog.findViewById(R.id.buttonCtvInfo).performClick();
        // The dialog's own button dismisses it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goodRatingIsSentAndOpensTheStore() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.menuEstimate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Four stars counts as a good rating: it is sent, then the store is opened, unlike two
        // stars in the next test.
        dialog.findViewById(R.id.star_four).performClick();
        dialog.findViewById(R.id.sendEstimate).performClick();
        await(() -> !requests("/api/v1/rating").isEmpty());
        Map<String, Object> rating = requests("/api/v1/rating").get(0);
        // The rating goes to the reserve playlist host, and the form carries the star count as the
        // string "4"; status is the server's reply code.
        assertEquals("reserve.playlist.example", rating.get("host"));
        assertEquals("4", ((Map<?, ?>) rating.get("form")).get("value"));
        assertEquals(200, rating.get("status"));
        // Advances the main looper's clock by one second, so callbacks posted with a delay of up
        // to that long run before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's package.
        assertEquals("market://details?id=alnera.ru.ctvshka", store.getDataString());
    }

    @Test
    public void lowRatingOpensTheFeedbackDialogWhichChecksTheEmail() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.menuEstimate).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(R.id.star_two).performClick();
        stars.findViewById(R.id.sendEstimate).performClick();
        // A low rating opens a second dialog in place of the store, so the latest dialog must be a
        // different, showing one.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback != stars && feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.textEstimate)).setText("no sound");
        ((EditText) feedback.findViewById(R.id.emailEstimate)).setText("not an address");
        feedback.findViewById(R.id.sendEstimate).performClick();
        // A malformed address is rejected locally with a toast, and the dialog stays open for
        // correction.
        assertEquals("Неверный формат EMAIL", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(R.id.emailEstimate)).setText("user@example.org");
        feedback.findViewById(R.id.sendEstimate).performClick();
        // With a valid address the dialog closes at once; the request is awaited afterwards.
        assertFalse(feedback.isShowing());
        await(() -> !requests("/api/v1/rating").isEmpty());
        Map<?, ?> form = (Map<?, ?>) requests("/api/v1/rating").get(0).get("form");
        assertEquals("2", form.get("value"));
        assertEquals("user@example.org", form.get("email"));
        // Only the end of the comment is checked, so whatever the app puts before the typed text
        // does not matter.
        assertTrue(((String) form.get("comment")).endsWith("no sound"));
        // The low-rating path never starts the store activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheApp() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.menuShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("alnera.ru.ctvshka"));
    }

    @Test
    public void sendEmailMailsTheServerInfoToSupport() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.menuSendEmail).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda may only
        // capture effectively final locals.
        Intent[] mail = new Intent[1];
        // Polling allows the mail intent to be started some time after the click rather than
        // during it.
        await(() -> (mail[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertEquals("support@example.com", mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body carries the name of the server the app is using.
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains("stub-server-1"));
    }

    @Test
    public void privacyPolicyShowsThePolicyPage() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.menuPrivacyPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        // Resolving the intent shows that PrivacyPolicyActivity is declared in the manifest, not
        // just named in the intent.
        assertTrue(activity.getPackageManager().resolveActivity(intent, 0) != null);
        // The activity is built from the very intent the menu started, so its extras drive the
        // page it loads.
        WebView web = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get().findViewById(R.id.web_policy_privacy);
        assertEquals("https://media.example/privacy-policy", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof CtvWebViewClient);
    }

    @Test
    public void premiumDialogListsTheSubscriptionsAndPurchaseRunsThroughBilling() throws Exception {
        MainActivity activity = start().get();
        View menuAds = activity.findViewById(R.id.menuAds);
        // Waits until the entry is shown, since it is hidden while ads are off and only appears
        // once billing reports no subscription.
        await(menuAds::isShown);
        menuAds.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView recycler = dialog.findViewById(R.id.purchaise_recycler);
        // Idling lets the loaded subscription details fill the dialog's text and list.
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) dialog.findViewById(R.id.text_view_premium_details)).getText().toString()
                .contains("149 RUB каждый месяц. 399 RUB каждые 3 месяца. 699 RUB"));
        // Three subscriptions, one row each, in the order their prices appear in the text above.
        assertEquals(3, recycler.getChildCount());
        TextView month = (TextView) recycler.getChildAt(0).findViewById(R.id.purchaseButton);
        assertEquals("149 RUB / мес.", month.getText().toString());
        month.performClick();
        // Tapping a price closes the dialog before billing runs.
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        // The purchase ran through billing, whose stand-in ends it as cancelled: ads stay on.
        List<YandexMetrica.Event> events = YandexMetrica.events().stream()
                .filter(e -> e.name.equals("Покупка подписки")).collect(Collectors.toList());
        // Takes the most recent matching event, so events recorded earlier in the run do not
        // matter.
        Map<String, Object> purchase = events.get(events.size() - 1).attributes;
        assertEquals("sku_month_ctvshka", purchase.get("Идентификатор подписки"));
        assertEquals("USER_CANCELED", purchase.get("Статус"));
        // After the cancelled purchase the entry stays visible and getAdv still reports ads on.
        assertTrue(menuAds.isShown());
        assertTrue(Advertasing.getAdv(activity));
    }

    @Test
    public void boughtSubscriptionTurnsAdsOff() throws Exception {
        // Set before start, so the purchase is already known when the activity queries billing.
        BillingClient.testSetPurchasedSkus("sku_three_month_ctvshka");
        MainActivity activity = start().get();
        // Ads are turned off asynchronously after launch, so the test waits for it.
        await(() -> !Advertasing.getAdv(activity));
        View menuAds = activity.findViewById(R.id.menuAds);
        assertEquals(View.GONE, menuAds.getVisibility());
        // The dialog count is taken before the click so the check below can prove that no new
        // dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        menuAds.performClick();
        // With a subscription, the hidden entry only shows a toast instead of the premium dialog.
        assertEquals(activity.getString(R.string.premium_purchaise_is_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void silentPushReceiverTakesThePayload() throws Exception {
        MainActivity activity = start().get();
        Intent push = new Intent("alnera.ru.ctvshka.action.ym.SILENT_PUSH_RECEIVE")
                .setPackage(activity.getPackageName()).putExtra(".extra.payload", "open_channel:101");
        // Exactly one receiver in the manifest matches this action within the app's package.
        assertEquals(1, activity.getPackageManager().queryBroadcastReceivers(push, 0).size());
        activity.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        // The receiver logs the payload under the tag FCM, and the test looks for that exact
        // message.
        assertTrue(ShadowLog.getLogsForTag("FCM").stream().anyMatch(l -> "open_channel:101".equals(l.msg)));
    }

    @Test
    public void castButtonFailsGracefullyWithoutACastService() throws Exception {
        MainActivity activity = start().get();
        openFirstChannel(activity);
        // The player set up its cast button (the cast framework can't run here) and plays.
        await(() -> AppServer.requests().stream().anyMatch(r -> ((String) r.get("path")).startsWith("/hls/")));
        // Opening and closing the cast UI must neither finish the activity nor hide the player,
        // which the two asserts below check.
        activity.findViewById(R.id.castBtn).performClick();
        activity.findViewById(R.id.closeCastBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.player_container).isShown());
    }
}
