/*
 * Spinner adapter that shows each region name from the given array in a row inflated from the
 * given layout, reusing a recycled row when one is passed in.
 */
package alnera.ru.ctv.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class UserRegionAdapter extends ArrayAdapter{
    private Context context;
    private int text_view_id;
    private String[] regionData;
    public UserRegionAdapter(Context context, int textViewResourceId, String[] object) {
        super(context, textViewResourceId, object);
        this.context = context;
        this.text_view_id = textViewResourceId;
        this.regionData = object;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TextView view;
        if (v == null) {
            v = View.inflate(context, text_view_id, null);
        }
        // The layout's root view must be a TextView, or this cast throws a ClassCastException.
        view = (TextView) v;
        view.setText(regionData[position]);
        return view;
    }
}
