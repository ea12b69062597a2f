/*
 * Shows a modal dialog where the user picks a region from a spinner and saves it to the settings.
 * showDialogRegion builds the label array from RegionData with a leading "no region" entry,
 * preselects the stored auto region and inflates a day or night layout. The spinner listener
 * records the choice in two static fields. The OK button reads those fields, writes both the user
 * region and the auto region, clears the ignore-region flag, then notifies the listener set
 * through setDialogRegionInterface. Any exception while building the dialog is caught and only
 * printed.
 */
package alnera.ru.ctv.DialogRegion;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import alnera.ru.ctv.Adapters.UserRegionAdapter;
import alnera.ru.ctv.R;
import alnera.ru.datachannels.RegionData;

public class DialogRegion {

    private DialogRegionInterface dialogRegionInterface;

    /**
     * Static, so the last selection outlives a dialog and is shared by every DialogRegion
     * instance; the OK handler reads this field, not the spinner, to decide what to save.
     */
    private static int position_selected = 0;
    /**
     * Region code of the last chosen item above position 0; picking the "no region" entry leaves
     * it unchanged, which is why OK checks position_selected rather than this value.
     */
    private static int new_user_region = 0;

    public DialogRegion() {

    }

    public void setDialogRegionInterface(DialogRegionInterface dialogRegionInterface) {
        this.dialogRegionInterface = dialogRegionInterface;
    }

    public void showDialogRegion(Context context, boolean isDay, RegionData regionData) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The preselection follows the auto region setting, not the user region, though OK
            // later writes the same value to both.
            int user_region = alnera.ru.mathlibrary.SettingsManager.UserRegion.getUserDataAutoRegion(context);

            // Position 0 is the "no region" entry, regions follow from position 1
            String[] region_data = new String[regionData.getRegionsSize() + 1];

            boolean is_user_region_exist = (user_region != 0);
            int position_init = 0;

            // Index i in region_data maps to list index i - 1, so the third code in
            // getRegionCodeList lands at position 3. position_init stays 0 when the stored region
            // matches no code.
            for (int i = 1; i < (regionData.getRegionsSize() + 1); i++) {
                int code = regionData.getRegionCodeList().get(i-1);

                int regionCode = regionData.getRegionFromRegionCode(code).getRegion_code();
                String regionName = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i - 1)).getRegion_name();
                region_data[i] = regionName;

                if (is_user_region_exist && (regionCode == user_region)) {
                    position_init = i;
                }
            }

            region_data[0] = context.getString(R.string.region_is_null);

            Spinner spinner_user_region;

            // The two branches differ only in layouts and the spinner tint, black for day and
            // white for night.
            if (isDay) {

                dialog.setContentView(R.layout.dialog_region);
                spinner_user_region = dialog.findViewById(R.id.spinner_user_region);
                UserRegionAdapter user_region_adapter = new UserRegionAdapter(context, R.layout.spinner_user_region_top, region_data);
                user_region_adapter.setDropDownViewResource(R.layout.spinner_user_region_expand);
                spinner_user_region.setAdapter(user_region_adapter);

                spinner_user_region.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

            } else {

                dialog.setContentView(R.layout.dialog_region_night);
                spinner_user_region = dialog.findViewById(R.id.spinner_user_region);
                UserRegionAdapter user_region_adapter = new UserRegionAdapter(context, R.layout.spinner_user_region_top_night, region_data);
                user_region_adapter.setDropDownViewResource(R.layout.spinner_user_region_expand_night);
                spinner_user_region.setAdapter(user_region_adapter);

                spinner_user_region.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            final Spinner spinner_region_finish = spinner_user_region;

            LinearLayout linear_layout_region = dialog.findViewById(R.id.linear_layout_region);
            // Taps anywhere on the surrounding row open the spinner drop-down, not only taps on
            // the spinner itself.
            linear_layout_region.setOnClickListener(v -> spinner_region_finish.performClick());

            // When user_region is 0, position_init is also 0, so in that case both branches select
            // the "no region" entry.
            if (user_region == 0) spinner_user_region.setSelection(0);
            else spinner_user_region.setSelection(position_init);


            spinner_user_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    position_selected = position;
                    if (position > 0) {
                        // Maps the position back to a code the same way the label array was built,
                        // so position 5 reads list index 4.
                        int code = regionData.getRegionCodeList().get(position - 1);
                        int region_code = regionData.getRegionFromRegionCode(code).getRegion_code();
                        new_user_region = region_code;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            Button button_ok = dialog.findViewById(R.id.button_ok);
            button_ok.setOnClickListener(v -> {

                // Position 0, the "no region" entry, stores 0 in both settings; DownloadPlaylist
                // treats a 0 user region as no region filter.
                if (position_selected > 0) {
                    alnera.ru.mathlibrary.SettingsManager.UserRegion.setUserRegion(context, new_user_region);
                    alnera.ru.mathlibrary.SettingsManager.UserRegion.setUserDataAutoRegion(context, new_user_region);
                } else {
                    alnera.ru.mathlibrary.SettingsManager.UserRegion.setUserRegion(context, 0);
                    alnera.ru.mathlibrary.SettingsManager.UserRegion.setUserDataAutoRegion(context, 0);
                }

                alnera.ru.mathlibrary.SettingsManager.UserRegion.setUserIsNotIgnoreRegion(context);
                // Told only now, so the playlist it starts carries the region just stored.
                if (dialogRegionInterface != null) {
                    dialogRegionInterface.userAcceptRegion();
                }
                dialog.dismiss();
            });

            // With back presses and outside taps disabled, the dialog closes only through OK.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks from the dialog to its host; this class invokes userAcceptRegion, after the choice
     * is saved.
     */
    public interface DialogRegionInterface {
        void needChangeRegion();

        void userAcceptRegion();

        void userDismissRegion();
    }
}
