/*
 * Helpers behind the app menu. The class keeps the Context it was built with, shows an info dialog
 * with the app version, starts the settings screen, and sets a three-span grid layout's direction
 * from the screen orientation.
 */
package alnera.ru.ctvshka.Menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import alnera.ru.ctvshka.Others.UserAgent;
import alnera.ru.ctvshka.R;
import alnera.ru.ctvshka.SettingsActivity;

public class MenuClass
{

    private Context context;

    private GridLayoutManager gridLayoutManager;

    public MenuClass(Context context)
    {
        this.context = context;
    }

    public void onConfigurationChanged(int orientation, Context context)
    {
        // The grid manager is created on the first call only; later calls just change its
        // direction.
        if( gridLayoutManager == null ) gridLayoutManager = new GridLayoutManager( context, 3 );
        // Portrait scrolls the grid sideways and any other orientation scrolls it vertically.
        if( orientation == Configuration.ORIENTATION_PORTRAIT ) gridLayoutManager.setOrientation( GridLayoutManager.HORIZONTAL);
        else gridLayoutManager.setOrientation( GridLayoutManager.VERTICAL );
    }

    public void showFromMenuCtvInfo(boolean noVertical)
    {

        final Dialog info = new Dialog(context);
        info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // noVertical picks one of two layouts. Both must contain the text view and button looked
        // up below.
        if( noVertical ) info.setContentView(2131558461);
        else info.setContentView(R.layout.IIIl1lIII1);


        TextView tv = info.findViewById(R.id.II1ll1l1I1);
        // Joins a string resource with the constant version name and code, e.g. "<label> 2.2.1
        // (215)".
        tv.setText(context.getString(R.string.Il1I1I1ll1) + " " + UserAgent.getVersionName() + " (" + UserAgent.getVersionCode() + ")");

        Button ok = info.findViewById(R.id.I11l1llIIl);
        ok.setOnClickListener((View view) ->
        {
            info.dismiss();
        });
        info.show();

    }

    public void showFromMenuSettings(Context context)
    {
        Intent settings = new Intent( context, SettingsActivity.class );
        // The intent is built with the parameter context but started with the context stored by
        // the constructor.
        this.context.startActivity(settings);
    }

}
