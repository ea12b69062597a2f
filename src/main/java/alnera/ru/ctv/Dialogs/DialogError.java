/*
 * Shows a message dialog with no title that can't be cancelled, so its close button is the only
 * way out. The isOnTV flag picks the TV or the phone layout. Any exception while building or
 * showing the dialog, such as a layout without the expected views, is printed and swallowed.
 */
package alnera.ru.ctv.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import alnera.ru.ctv.R;

public class DialogError {

    public static void show(Context ctx, String mesage, boolean isOnTV){
        try{
            Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if(isOnTV)
                dialog.setContentView(R.layout.III1IlI11I);
            else
                dialog.setContentView(R.layout.lIl1IIllII);

            TextView textMessageDialog = dialog.findViewById(R.id.lllll1I1II);
            textMessageDialog.setText(mesage);
            Button buttonCloseDialog = dialog.findViewById(R.id.l11IIIII1I);
            buttonCloseDialog.setOnClickListener(view -> dialog.dismiss());

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
