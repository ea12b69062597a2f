/*
 * Shows a dialog that can't be cancelled, with a spinner of regions. Its first entry is a fixed
 * string resource, and the other entries are region names in the order of RegionData's code list.
 * The spinner starts on the region whose code matches the stored auto-region setting, or on the
 * first entry when nothing is stored or nothing matches. Selection changes go into two static
 * fields. The accept button notifies DialogRegionInterface, writes the chosen region code (or 0
 * for the first entry) to both region settings, and marks the region as not ignored.
 */
package alnera.ru.ctvshka.Dialogs;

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

import alnera.ru.ctvshka.Adapters.UserRegionAdapter;
import alnera.ru.ctvshka.R;
import alnera.ru.datachannels.RegionData;
import alnera.ru.mathlibrary.SettingsManager;

public class DialogRegion {
    /**
     * Static, so these values are shared by every instance and every dialog shown, and they hold
     * whatever onItemSelected last stored.
     */
    private static int new_user_region;
    private static int position_selected;

    private DialogRegionInterface dialogRegionInterface;

    public void setDialogRegionInterface(DialogRegionInterface dri){
        dialogRegionInterface = dri;
    }

    public void showDialogRegion(Context ctx, boolean isOnTV, RegionData regionData){
        try{
            Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int user_src_region = SettingsManager.UserRegion.getUserDataAutoRegion(ctx);
            // One extra slot: index 0 holds the fixed first entry, and index i holds the region at
            // list position i-1. Three regions give an array of four.
            String[] regionsString = new String[regionData.getRegionsSize()+1];
            // A stored 0 means no region, which is also what the accept button writes for the
            // first entry.
            boolean is_auto_region = (user_src_region != 0);
            int src_auto_pos = 0;
            for (int i = 1; i < regionData.getRegionsSize()+1; i++){

                int real_region_index = regionData.getRegionCodeList().get(i-1);
                int region_code = regionData.getRegionFromRegionCode(real_region_index).getRegion_code();
                regionsString[i] = regionData.getRegionFromRegionCode(regionData.getRegionCodeList().get(i-1)).getRegion_name();
                // Example: if the stored code equals the code of the region at list position 1,
                // src_auto_pos becomes 2.
                if(is_auto_region){
                    if(region_code == user_src_region)
                        src_auto_pos = i;
                }
            }
            regionsString[0] = ctx.getString(R.string.IIII11Il1I);
            Spinner spinner;
            // Both branches find the spinner by the same id, but each uses its own layouts and
            // tint colour.
            if(isOnTV) {
                dialog.setContentView(R.layout.II1l1Il1II);
                spinner = dialog.findViewById(R.id.llIl1l1lII);

                UserRegionAdapter adapter = new UserRegionAdapter(ctx, R.layout.III1IlIII, regionsString);
                adapter.setDropDownViewResource(R.layout.I11IIl1I11);
                spinner.setAdapter(adapter);
                spinner.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

            }
            else {
                dialog.setContentView(R.layout.II11l111I1);
                spinner = dialog.findViewById(R.id.llIl1l1lII);

                UserRegionAdapter adapter = new UserRegionAdapter(ctx, R.layout.II1l1ll11, regionsString);
                adapter.setDropDownViewResource(R.layout.I1IIIIlI1I);
                spinner.setAdapter(adapter);
                spinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            }
            LinearLayout linearLayout_select_region = dialog.findViewById(R.id.lIlI1lIlI1);
            // A tap anywhere on the row opens the spinner's popup.
            linearLayout_select_region.setOnClickListener((v) -> {spinner.performClick();});

            if(user_src_region == 0)
                spinner.setSelection(0);
            else spinner.setSelection(src_auto_pos);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    position_selected = position;
                    // Position 0 leaves new_user_region as it was, and the accept button then
                    // writes 0 instead.
                    if(position > 0) {
                        int real_region_index = regionData.getRegionCodeList().get(position-1);
                        new_user_region = regionData.getRegionFromRegionCode(real_region_index).getRegion_code();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            Button buttonCloseDialog = dialog.findViewById(R.id.l11IIIII1I);
            buttonCloseDialog.setOnClickListener(view -> {
                // The callback fires before the settings are written, so a listener that reads the
                // region settings right away still sees the old values.
                if(dialogRegionInterface != null)
                    dialogRegionInterface.userAcceptRegion();
                if(position_selected > 0){
                    SettingsManager.UserRegion.setUserRegion(ctx, new_user_region);
                    SettingsManager.UserRegion.setUserDataAutoRegion(ctx, new_user_region);
                }
                else{
                    SettingsManager.UserRegion.setUserRegion(ctx, 0);
                    SettingsManager.UserRegion.setUserDataAutoRegion(ctx, 0);
                }
                // Runs for both choices, including the first entry.
                SettingsManager.UserRegion.setUserIsNotIgnoreRegion(ctx);
                dialog.dismiss();
            });

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Of these three callbacks, this class calls only userAcceptRegion.
     */
    public interface DialogRegionInterface{
        void needChangeRegion();
        void userAcceptRegion();
        void userDismissRegion();
    }
}
