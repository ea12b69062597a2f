/*
 * Provides the app's menu actions: an about dialog with the version, a star-rating flow, a share
 * chooser, a debug-information request, navigation to settings and the privacy policy, and a
 * premium purchase dialog. In the rating flow, a score above 3 sends the rating with downloaded
 * request information and then opens the store page, while a score of 3 or less opens a feedback
 * form with optional email. Sending goes through DownloadInformation, whose callbacks then hand a
 * built comment to SendEstimate. The default_estimate field is shared between the star listeners
 * and the send button, and is reset to 5 after each send. Results of the debug and billing actions
 * go only to listeners installed through setIDebugInformation and setILaunchBilling; while those
 * are null, the results are dropped.
 */
package alnera.ru.ctv.Menu;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import alnera.ru.ctv.Adapters.PurchaseAdapter;
import alnera.ru.ctv.Billing.BillingClass;
import alnera.ru.ctv.Download.DownloadInformation;
import alnera.ru.ctv.Download.Interface.IDownloadInterface;
import alnera.ru.ctv.Download.SendEstimate;
import alnera.ru.ctv.Others.UserAgent;
import alnera.ru.ctv.PrivacyPolicyActivity;
import alnera.ru.ctv.R;
import alnera.ru.ctv.SettingsActivity;
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter;

public class MenuClass {
    private Context context;
    private IDebugInformation iDebugInformation;
    private ILaunchBilling iLaunchBilling;
    /**
     * Currently selected rating, 1 to 5. It starts at 5, so pressing send without touching any
     * star submits 5. It lives on the instance, so each estimate dialog shown by the same
     * MenuClass reads and writes the same value.
     */
    int default_estimate = 5;

    public MenuClass(Context context) {
        this.context = context;
    }

    /**
     * isDay chooses between the day and night layouts. The statistics report is sent after the
     * dialog is shown.
     */
    public void showFromMenuCtvInfo (boolean isDay) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(isDay) {
            dialog.setContentView(R.layout.dialog_ctv_info);
        }else {
            dialog.setContentView(R.layout.dialog_ctv_info_longnight);
        }

        TextView textView = dialog.findViewById(R.id.versionText);
        // Renders as the localized label, the version name, then the version code in parentheses,
        // for example "Version 1.2 (12)".
        textView.setText(context.getString(R.string.version_app) + " " + UserAgent.getVersionName() + " (" + UserAgent.getVersionCode() + ")");

        Button cancelButton = dialog.findViewById(R.id.buttonCtvInfo);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

        ApplicationStatisticsReporter.sendAboutApp ();//для статистики
    }


    /**
     * Shows the rating dialog. The star listeners set default_estimate, and the send button picks
     * the good-rating path or the feedback path from it.
     */
    public void showFromMenuEstimate (boolean isDay) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);



        if (isDay) {
            dialog.setContentView(R.layout.estimate_dialog);
        }else{
            dialog.setContentView(R.layout.estimate_dialog_long_night);
        }
        dialog.show();

        ImageView stars_1 = (ImageView) dialog.findViewById(R.id.star_one);
        ImageView stars_2 = (ImageView) dialog.findViewById(R.id.star_two);
        ImageView stars_3 = (ImageView) dialog.findViewById(R.id.star_three);
        ImageView stars_4 = (ImageView) dialog.findViewById(R.id.star_four);
        ImageView stars_5 = (ImageView) dialog.findViewById(R.id.star_five);

        // All five stars start lit, which matches the initial default_estimate of 5.
        setUpImageStar(stars_1);
        setUpImageStar(stars_2);
        setUpImageStar(stars_3);
        setUpImageStar(stars_4);
        setUpImageStar(stars_5);

        Button no = (Button) dialog.findViewById(R.id.cancelEstimate);
        Button yes = (Button) dialog.findViewById(R.id.sendEstimate);

        no.setOnClickListener(v -> dialog.dismiss());

        yes.setOnClickListener(v -> {
            dialog.dismiss();
            final String estimate = String.valueOf(default_estimate);
            // Only 4 and 5 take the good-rating path. For example, a rating of 3 goes to the
            // feedback form instead.
            if (default_estimate > 3){
                final DownloadInformation downloadInformation = new DownloadInformation();
                // Each of the three callbacks ends in sentGoodEstimate. Success passes the
                // downloaded string as the extra info, and error or exception pass an empty
                // string.
                downloadInformation.setCallBackDownloadedInterface(new IDownloadInterface() {
                    @Override
                    public void callBackDownloadSuccess(String s) {
                        sentGoodEstimate(estimate, s);
                    }

                    @Override
                    public void callBackDownloadError() {
                        sentGoodEstimate(estimate, "");
                    }

                    @Override
                    public void callBackDownloadException(Exception e) {
                        sentGoodEstimate(estimate, "");
                    }
                });
                downloadInformation.loadingRequestInformation();

                // The Handler is created on the thread running the click listener. It opens the
                // store page after 1000 ms, whether or not the information request has finished.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                            dialog.dismiss();
                            requestPlayMarket();
                        }
                        , 1000);
            }else{
                dialog.dismiss();
                // The rating is passed as text, for example 2 becomes "2", along with the same
                // day/night choice for the feedback layout.
                openOtherDialog(default_estimate+"", isDay);
            }
            // Reset runs on both branches, so the next dialog starts at 5, consistent with its
            // stars all being lit by setUpImageStar.
            default_estimate = 5;
        });



        stars_1.setOnClickListener(view -> {

            // The four flags cover stars 2 to 5. getBooleanFlags always prepends true for star 1,
            // so tapping star 1 leaves only the first star lit.
            boolean[] arr = getBooleanFlags(false, false, false, false);
            setOnStarEstimate(stars_1, stars_2, stars_3, stars_4, stars_5, arr);
            default_estimate  = 1;
        });



        stars_2.setOnClickListener(view -> {

            boolean[] arr = getBooleanFlags(true, false, false, false);
            setOnStarEstimate(stars_1, stars_2, stars_3, stars_4, stars_5, arr);
            default_estimate  = 2;
        });

        stars_3.setOnClickListener(view -> {

            // Tapping star 3 yields {true, true, true, false, false}: stars 1 to 3 lit and stars 4
            // and 5 off.
            boolean[] arr = getBooleanFlags(true, true, false, false);
            setOnStarEstimate(stars_1, stars_2, stars_3, stars_4, stars_5, arr);
            default_estimate  = 3;
        });

        stars_4.setOnClickListener(view -> {

            boolean[] arr = getBooleanFlags(true, true, true, false);
            setOnStarEstimate(stars_1, stars_2, stars_3, stars_4, stars_5, arr);
            default_estimate  = 4;
        });

        stars_5.setOnClickListener(view -> {
            boolean[] arr = getBooleanFlags(true,true,true,true);
            setOnStarEstimate(stars_1,stars_2,stars_3,stars_4,stars_5,arr);
            default_estimate = 5;

        });



    }

    /**
     * Sets the lit drawable and tints it with colorStar using SRC_ATOP, so the image keeps its
     * shape but takes the star color.
     */
    private void setUpImageStar(ImageView stars_one) {
        stars_one.setImageResource(R.drawable.star_fav_on);
        stars_one.setColorFilter(stars_one.getContext().getResources().getColor(R.color.colorStar), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * arr must hold at least five entries. Entry i drives star i+1, and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setOnStarEstimate(ImageView stars_1, ImageView stars_2, ImageView stars_3, ImageView stars_4, ImageView stars_5, boolean[] arr) {
        setOnImageStarEstimate(stars_1, arr[0]);
        setOnImageStarEstimate(stars_2, arr[1]);
        setOnImageStarEstimate(stars_3, arr[2]);
        setOnImageStarEstimate(stars_4, arr[3]);
        setOnImageStarEstimate(stars_5, arr[4]);
    }

    private void setOnImageStarEstimate(ImageView stars, boolean onOff){
        if(onOff){
            stars.setImageResource(R.drawable.star_fav_on);
        }else{
            stars.setImageResource(R.drawable.star_fav_off);
        }
        // The tint is reapplied after each image change so both the lit and unlit drawables show
        // in colorStar.
        stars.setColorFilter(stars.getContext().getResources().getColor(R.color.colorStar), android.graphics.PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * The first element is fixed to true, so at least one star is always lit, matching the minimum
     * rating of 1.
     */
    private boolean[] getBooleanFlags(boolean one, boolean two, boolean three, boolean four){
        return new boolean[]{true, one, two, three, four};
    }


    /**
     * Used by the good-rating path. It sends no email and passes infoApp through as the comment,
     * with the device ANDROID_ID, or an empty string if that is null.
     */
    final void sentGoodEstimate(String value, String infoApp) {
        final String user_agent = UserAgent.getUserAgent(this.context);
        String dvid = Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (dvid == null) {
            dvid = "";
        }
        sendEstimate(value, dvid, "", infoApp, user_agent);
    }


    /**
     * Starts a new information request and sends only when it reports back. The comment becomes
     * the downloaded string plus device info plus the caller's comment, or "Error info" plus
     * device info plus comment on error or exception. On the good-rating path this is a second
     * request, so the first request's result ends up at the tail of the comment.
     */
    private void sendEstimate (final String value, final String dvid, final String email, final String comment, final String user_agent) {

        DownloadInformation downloadInformation = new DownloadInformation();
        downloadInformation.setCallBackDownloadedInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String s) {
                SendEstimate.sendEstimate(value, dvid, email, s + UserAgent.getDevInfo(context) + comment, user_agent);
            }

            @Override
            public void callBackDownloadError() {
                SendEstimate.sendEstimate(value, dvid, email, "Error info" + UserAgent.getDevInfo(context) + comment, user_agent);
            }

            @Override
            public void callBackDownloadException(Exception e) {
                SendEstimate.sendEstimate(value, dvid, email, "Error info" + UserAgent.getDevInfo(context) + comment, user_agent);
            }
        });
        downloadInformation.loadingRequestInformation();
    }

    /**
     * Tries the market: scheme first and, if no activity handles it, falls back to the web store
     * URL for the same package. Any other exception, including one from the fallback, is only
     * printed.
     */
    private void requestPlayMarket() {
        try {
            String appPackageName = this.context.getPackageName();
            try {
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Feedback form for ratings of 3 or less. A NullPointerException, for example from a view id
     * missing in the chosen layout, is caught and printed, and then no dialog is shown.
     */
    private void openOtherDialog(final String value, boolean isDay) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);



            if(isDay) {
                dialog.setContentView(R.layout.bad_estimate_dialog);
            }else {
                dialog.setContentView(R.layout.bad_estimate_dialog_night);
            }


            EditText emailEditText = (EditText) dialog.findViewById(R.id.emailEstimate);
            EditText editTextField = (EditText) dialog.findViewById(R.id.textEstimate);

            Button no = (Button) dialog.findViewById(R.id.cancelEstimate);
            Button yes = (Button) dialog.findViewById(R.id.sendEstimate);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String user_agent = UserAgent.getUserAgent(context);
                    String email = emailEditText.getText().toString();
                    String message = editTextField.getText().toString();
                    String dvid;
                    // Email is optional: an empty field sends immediately. A non-empty field must
                    // fully match Patterns.EMAIL_ADDRESS; otherwise a toast about the invalid
                    // format appears and the dialog stays open so the user can correct it.
                    if (email.length() > 0) {
                        if (isValidEmail(email)) {
                            dvid = Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            if (dvid == null) {
                                dvid = "";
                            }
                            // The dialog is dismissed only after sending is started. The send
                            // itself completes later through the DownloadInformation callbacks.
                            sendEstimate(value, dvid, email, message, user_agent);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, "Неверный формат EMAIL", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dvid = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if (dvid == null) {
                            dvid = "";
                        }
                        sendEstimate(value, dvid, email, message, user_agent);
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }



    /**
     * matches() requires the whole input to be an address, so text with extra characters around an
     * address is rejected.
     */
    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Builds a plain-text share with the app name as subject and a recommendation line followed by
     * the store-availability text and package name. Any failure, such as no share target, is
     * printed rather than thrown.
     */
    public void showFromMenuShare () {
        try {
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            String sendMessage = context.getString(R.string.text_recomended) + " " + context.getString(R.string.app_name) + "\n";
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sendMessage + context.getString(R.string.google_play_available) + UserAgent.getPackageName());
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.choose_action)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setIDebugInformation(IDebugInformation iDebugInformation) {
        this.iDebugInformation = iDebugInformation;
    }

    /**
     * Loads the request information and hands it to iDebugInformation: the downloaded string on
     * success, the no-argument overload on error or exception. If no listener is set, the result
     * is discarded.
     */
    public void showFromMenuSendEmail () {
        DownloadInformation downloadInformation = new DownloadInformation();
        downloadInformation.setCallBackDownloadedInterface(new IDownloadInterface() {
            @Override
            public void callBackDownloadSuccess(String s) {
                if (iDebugInformation != null) {
                    iDebugInformation.getDebugInformation(s);
                }
            }

            @Override
            public void callBackDownloadError() {
                if (iDebugInformation != null) {
                    iDebugInformation.getDebugInformation();
                }
            }

            @Override
            public void callBackDownloadException(Exception e) {
                if (iDebugInformation != null) {
                    iDebugInformation.getDebugInformation();
                }
            }
        });
        downloadInformation.loadingRequestInformation();
    }


    /**
     * The parameter only supplies the intent's component context. The activity is started from the
     * stored context.
     */
    public void showFromMenuSettings (Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        this.context.startActivity(intent);
    }

    public void showFromMenuPrivacyPolicy(Context context) {
        Intent intent = new Intent(context,PrivacyPolicyActivity.class);
        this.context.startActivity(intent);
    }


    public void setILaunchBilling(ILaunchBilling iLaunchBilling) {
        this.iLaunchBilling = iLaunchBilling;
    }

    /**
     * When billing is non-null and reports isShowingAds, the purchase dialog is built from the SKU
     * details map. Otherwise iLaunchBilling is told premium is already bought. Any exception
     * during building, for example from a missing view, is printed and no dialog appears.
     */
    public void showFromMenuPremiumPurchaseDialog(BillingClass billing, boolean isDay, boolean isTrialEnabled) {
        try {
        if (billing != null && billing.isShowingAds()) {
            Map<String, SkuDetails> map = billing.getmSkuDetailsMap();
            // A null or empty map means there is nothing to sell, so billingIsNotAvailable is
            // reported and no dialog is built.
            if (map == null || map.size() <= 0){
                if (iLaunchBilling != null) iLaunchBilling.billingIsNotAvailable();
                return;
            }

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            if(isDay) {
                dialog.setContentView(R.layout.purchaise_dialog);
            }else {
                dialog.setContentView(R.layout.purchaise_dialog_night);
            }


            RecyclerView recyclerView = dialog.findViewById(R.id.purchaise_recycler);
            TextView textView = dialog.findViewById(R.id.text_view_premium_details);
            TextView privacy_policy = dialog.findViewById(R.id.purchaise_policy);
            TextView offer_policy = dialog.findViewById(R.id.purchaise_privacy);
            offer_policy.setMovementMethod(LinkMovementMethod.getInstance());
            privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
            // Fixed order of month, three months, half year. It drives both the price text below
            // and the adapter's item order.
            List<String> list = new ArrayList<>();
            list.add(billing.getSkuId_month());
            list.add(billing.getSkuId_three_month());
            list.add(billing.getSkuId_half_year());

            // If any of the three SKU ids is absent from the map, get returns null and getPrice
            // throws. The outer catch then swallows it, and no dialog is shown.
            String month = map.get(list.get(0)).getPrice();
            String months = map.get(list.get(1)).getPrice();
            String halfYear = map.get(list.get(2)).getPrice();
            String mont_ = map.get(list.get(0)).getPriceCurrencyCode();
            String months_ = map.get(list.get(1)).getPriceCurrencyCode();
            String halfYear_ = map.get(list.get(2)).getPriceCurrencyCode();

            String tryItTV;
            if (isTrialEnabled) {
                tryItTV = context.getString(R.string.text_purchase_label_before_price_tv);
            }else {
                tryItTV = context.getString(R.string.text_purchase_label_before_price);
            }
            StringBuilder builder = new StringBuilder();
            // The text is the trial or regular lead-in, then each price with its currency code and
            // a Russian period phrase for every month, every 3 months and every 6 months, then a
            // blank line and the closing label.
            builder.append(tryItTV)
                    .append(month)
                    .append(" ")
                    .append(mont_)
                    .append(" каждый месяц. ")
                    .append(months)
                    .append(" ")
                    .append(months_)
                    .append(" каждые 3 месяца. ")
                    .append(halfYear)
                    .append(" ")
                    .append(halfYear_)
                    .append("  каждые 6 месяцев. ")
                    .append("\n\n")
                    .append(context.getString(R.string.text_purchase_label_after_price));
            textView.setText(builder.toString());

            PurchaseAdapter purchaseAdapter = new PurchaseAdapter(context, map, isDay, list);
            // Picking a SKU starts billing through the listener if one is set, then closes the
            // dialog either way.
            purchaseAdapter.setOnPurchaseInterface(skuDetails -> {
                if (iLaunchBilling != null) iLaunchBilling.launchBilling(skuDetails);
                dialog.dismiss();
            });
            recyclerView.setAdapter(purchaseAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // The three plans are laid out side by side and scroll horizontally.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            dialog.show();
            // Runs after show, when the dialog window exists, and stretches it to fill the screen
            // in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            if (iLaunchBilling != null) iLaunchBilling.premiumPurchaseIsBought();
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
