/*
 * Builds a plain-text problem report and hands it to an email app. sendReport first asks
 * MainViewModel to load IP information and does nothing more until that callback arrives. The
 * callback joins a title, the channel id and the getDebugInformation text, and sendEmail wraps
 * them in a mailto chooser. getDebugInformation is public and returns only the report text, so
 * SendProblemTV reuses it for its own delivery. Every label comes from one shared
 * RussianDictionary, and most values come from the presets repository.
 */
package alnera.ru.ctv.Functionaly;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.Calendar;

import alnera.ru.ctv.Constants.Enums.ProblemSource;
import alnera.ru.ctv.Others.NetworkManager;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.Others.Utils;
import alnera.ru.ctv.R;
import alnera.ru.ctv.ui.debug.DebugDictionary;
import alnera.ru.ctv.ui.debug.DebugInfo;
import alnera.ru.ctv.ui.debug.RussianDictionary;
import alnera.ru.ctv.ViewModels.MainViewModel;
import alnera.ru.data.presets.PresetsRepositoryImpl;
import alnera.ru.domain.ManualDI;
import alnera.ru.domain.PresetsRepository;

public class SendProblem {

    /**
     * All report labels come from this one dictionary instance, so every report has Russian labels
     * whatever the device locale is.
     */
    private static final DebugDictionary debugDictionary = new RussianDictionary();

    @UiThread
    private static void sendEmail(Context context, String text) {
        try {
            String email = context.getResources().getString(R.string.debug_email);
            String channelName = ManualDI.providePresetsRepository(context).getLastChannelForDebugInfo();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The mailto URI has no address because the recipient is passed in EXTRA_EMAIL;
            // ACTION_SENDTO with mailto data limits the choice to email handlers.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.debug_problem_name) + " " + context.getResources().getString(R.string.debug_problem_name_app) + (channelName != null ? " " + channelName : ""));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

            Intent emailIntent = Intent.createChooser(intent, context.getString(R.string.write_dev_title));
            // NEW_TASK is needed because the context passed in may not be an Activity, and
            // starting an activity from a non-Activity context needs this flag.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser starts only if it resolves to an activity and Utils.getAvailableApps
            // also returns true; otherwise the user sees a long toast.
            if (emailIntent.resolveActivity(context.getPackageManager()) != null && Utils.getAvailableApps(context, intent))
                context.startActivity(emailIntent);
            else
                Toast.makeText(context, R.string.no_mail_client_title, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendReport(@NonNull Context context, @Nullable String channelId, @NonNull MainViewModel viewModel, @NonNull ProblemSource source) {
        // The ipInfo handed to the callback may be null; in that case the IP block is left out of
        // the report.
        viewModel.loadInfo(ipInfo -> sendReportWithDebug(context, channelId, ipInfo, source));
    }

    private static void sendReportWithDebug(@NonNull Context context, @Nullable String channelId, @Nullable String debugInfo, @NonNull ProblemSource source) {
        // channelId is appended right after the title with no separator, and a null id shows as
        // the text "null".
        sendEmail(context, context.getResources().getString(R.string.report_issue_title) + channelId + "\n" + getDebugInformation(context, debugInfo, source));
    }

    /**
     * Writes one "label: value" line per item. Some lines are conditional: the screen line needs a
     * non-null source, the four IP lines need non-null ipInfo, and the stream line needs a last
     * channel. The player error line, when present, comes last and has no trailing newline.
     */
    public static String getDebugInformation(@NonNull Context context, @Nullable String ipInfo, @Nullable ProblemSource source) {
        final PresetsRepository presetsRepository = PresetsRepositoryImpl.getInstance(context);
        StringBuilder text = new StringBuilder();
        // The version code and name are literals here, not read from the package manager.
        text.append(debugDictionary.getAppVersion()).append(": ").append(356).append(" (").append("4.2.6").append(")").append("\n");
        text.append(debugDictionary.getDevice()).append(": ").append(Utils.getDeviceModel(context)).append(" (Android ").append(Build.VERSION.RELEASE).append(")").append("\n");
        text.append(debugDictionary.getDateOnDevice()).append(": ").append(Calendar.getInstance().getTime()).append("\n");
        text.append(debugDictionary.getAppId()).append(": ").append("alnera.ru.ctvshka").append("\n");
        text.append(debugDictionary.getProfileId()).append(": ").append(presetsRepository.getAppmetricaDeviceId()).append("\n");
        // If the installer lookup returns null, StringBuilder writes the text "null".
        text.append(debugDictionary.getInstaller()).append(": ").append(context.getPackageManager().getInstallerPackageName("alnera.ru.ctvshka")).append("\n");
        if (source != null) text.append(debugDictionary.getScreen()).append(": ").append(getScreenName(source)).append("\n");
        text.append(debugDictionary.getChannel()).append(": ").append(presetsRepository.getLastChannelForDebugInfo()).append("\n");
        text.append(debugDictionary.getForeign()).append(": ").append(presetsRepository.getLastChannelIsForeign()).append("\n");
        text.append(debugDictionary.getChannelQuality()).append(": ").append(presetsRepository.getLastPlayerQuality()).append("\n");
        // The time line shows the capital-time label when the Moscow flag is set and the
        // local-time label otherwise.
        text.append(debugDictionary.getTime()).append(": ").append(presetsRepository.getMoscowFlag() ? debugDictionary.getTimeCapital() : debugDictionary.getTimeLocal()).append("\n");
        text.append(debugDictionary.getRegion()).append(": ").append(presetsRepository.getRegionName()).append("\n");
        text.append(debugDictionary.getDataSaver()).append(": ").append(presetsRepository.getMobilePriority() ? debugDictionary.getOn() : debugDictionary.getOff()).append("\n");
        // When the timer is on, the value looks like "<on>; <timer time>"; when it is off, only
        // the off label is shown.
        text.append(debugDictionary.getSleepTimer()).append(": ").append(presetsRepository.getTimerFlag() ? debugDictionary.getOn() + "; " + presetsRepository.getTimerTime() : debugDictionary.getOff()).append("\n");
        text.append(debugDictionary.getTimezone()).append(": ").append(presetsRepository.getUserTimeZone()).append("\n");
        text.append(debugDictionary.getSubscription()).append(": ").append(presetsRepository.getSubscriptionName()).append("\n");
        text.append(debugDictionary.getConnectionType()).append(": ").append(NetworkManager.Companion.getType(context).getString()).append("\n");
        if (ipInfo != null) {
            // The four values below are read from this wrapper around the raw ipInfo string.
            DebugInfo debugInfo = new DebugInfo(ipInfo);
            text.append(debugDictionary.getIp()).append(": ").append(debugInfo.getIP()).append("\n");
            text.append(debugDictionary.getServerName()).append(": ").append(debugInfo.getServerNameWithTime()).append("\n");
            text.append(debugDictionary.getTelecomOperator()).append(": ").append(debugInfo.getServiceProvider()).append("\n");
            text.append(debugDictionary.getLocation()).append(": ").append(debugInfo.getLocation()).append("\n");
        }
        if (presetsRepository.getLastChannelForDebugInfo() != null)
            text.append(debugDictionary.getStrm()).append(": ").append(presetsRepository.getLastChannelDrmStatus()).append("\n");
        // The user agent is written on its own line under an empty-valued label.
        text.append(debugDictionary.getUserAgent()).append(": ").append("\n");
        text.append(UserAgent.getXLHDAgent(context)).append("\n");
        final String playerErrorCode = PresetsRepositoryImpl.getInstance(context).getLastPlayerError();
        if (playerErrorCode != null) text.append(debugDictionary.getPlayerError()).append(": ").append(playerErrorCode);
        return text.toString();
    }

    /**
     * Maps each of the four handled sources to its dictionary label; any other value leaves the
     * empty string.
     */
    private static String getScreenName(@NonNull ProblemSource screen) {
        String screenName = "";
        switch (screen) {
            case PLAYER:
                screenName = debugDictionary.getSourcePlayer();
                break;
            case CHANNEL_LIST:
                screenName = debugDictionary.getSourceChannelList();
                break;
            case SIDE_BAR:
                screenName = debugDictionary.getSourceSideBar();
                break;
            case PLAYLIST_ERROR:
                screenName = debugDictionary.getSourceError();
                break;
        }

        return screenName;
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when the service exists and it reports an active network; it does not
        // check whether that network actually reaches the internet.
        return cm != null && cm.getActiveNetworkInfo() != null;
    }
}
