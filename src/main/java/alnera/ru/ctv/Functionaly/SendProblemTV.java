/*
 * Sends the same debug report as SendProblem, but as an HTTP form POST to a feedback endpoint
 * instead of an email. As in SendProblem, sendReport waits for MainViewModel.loadInfo before
 * building the request. The outcome goes to an optional SendProblemTVInterface listener.
 */
package alnera.ru.ctv.Functionaly;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import alnera.ru.ctv.Constants.Enums.ProblemSource;
import alnera.ru.ctv.Functionaly.Interfaces.SendProblemTVInterface;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.R;
import alnera.ru.ctv.ViewModels.MainViewModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SendProblemTV {

    /**
     * This field is read only when the response arrives, so a listener set after sendReport is
     * called is still notified. A null listener means the outcome is silently dropped.
     */
    private SendProblemTVInterface sendProblemTVInterface;

    public void sendReport(@NonNull Context context, @Nullable String email, @NonNull String problem, @NonNull MainViewModel viewModel) {
        viewModel.loadInfo(ipInfo -> sendReportWithDebug(context, email, problem, ipInfo));
    }

    private void sendReportWithDebug(@NonNull Context context, @Nullable String email, @NonNull String problem, @Nullable String ipInfo) {
        // The screen is always given as PLAYER, and a null email is sent as an empty string rather
        // than being omitted.
        FormBody formBody = new FormBody.Builder()
                .add("comment", context.getResources().getString(R.string.report_issue_title) + problem + SendProblem.getDebugInformation(context, ipInfo, ProblemSource.PLAYER))
                .add("email", email == null ? "" : email)
                .build();

        Request request = new Request.Builder()
                .header("User-Agent", UserAgent.getXLHDAgent(context))
                .url("https://api.example/api/v4/feedback")
                .post(formBody)
                .build();

        // A new client is built for every report.
        OkHttpClient client = new OkHttpClient.Builder().build();

        Call call = client.newCall(request);
        // enqueue returns at once. OkHttp calls onFailure and onResponse on a background thread,
        // so a listener that touches views must post its work to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (sendProblemTVInterface != null) sendProblemTVInterface.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx response counts as success; any other status is reported as a failure.
                boolean successful = response.isSuccessful();
                // The status is read before the response is closed. Closing it releases the
                // connection even though the body is never read.
                response.close();
                if (sendProblemTVInterface != null) {
                    if (successful) sendProblemTVInterface.onSuccess();
                    else sendProblemTVInterface.onFailure();
                }
            }
        });
    }

    public void setSendProblemTVInterface(SendProblemTVInterface sendProblemTVInterface) {
        this.sendProblemTVInterface = sendProblemTVInterface;
    }
}
