/*
 * Shared base for a toolbar with a search box. The constructor stores the root view and a callback
 * that handles query, close and click events, and assigns nothing else. toolbar, searchView and
 * editText are left for subclasses to set. Theme, visibility and focus helpers act on those
 * fields, and the query-editing methods are empty defaults for subclasses to override.
 */
package alnera.ru.ctvshka.Others;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import alnera.ru.ctvshka.R;

public abstract class BaseToolbar {

    public interface ToolbarInterface extends SearchView.OnQueryTextListener,
            SearchView.OnCloseListener,
            View.OnClickListener {
        public void setSupportActionBar(Toolbar toolbar);
        public void onEditTextClickListener();
    }

    public BaseToolbar(View view, ToolbarInterface callback) {
        this.view = view;
        this.callback = callback;
    }

    public View view;
    public ToolbarInterface callback;
    public SearchView searchView;
    public EditText editText;
    public Toolbar toolbar;

    public void setToolbarTheme(boolean isChannelsTheme) {

        // Only toolbar is checked. editText and searchView must also be set by now, or the lines
        // below throw.
        if( toolbar == null ) return;

        // The two theme colors swap roles: in the channels theme the first color is the background
        // and the second is the text color, otherwise the reverse.
        int backaroundColor = isChannelsTheme ? view.getResources().getColor(R.color.IIll1I1111) : view.getResources().getColor(R.color.I11111l1II);
        int textColor = isChannelsTheme ? view.getResources().getColor(R.color.I11111l1II) : view.getResources().getColor(R.color.IIll1I1111);

        toolbar.setBackgroundColor(backaroundColor);
        editText.setTextColor(textColor);

            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(tv.alnera.keyboard.R.id.search_src_text);
            searchAutoComplete.setTextColor(textColor);
            searchAutoComplete.setHintTextColor(view.getResources().getColor(android.R.color.darker_gray));

        // The close and go icons are tinted with the text color so they stay visible on either
        // background.
        AppCompatImageView closeButtonImage = (AppCompatImageView) searchView.findViewById(R.id.Il1IIllII1);
        closeButtonImage.setColorFilter(textColor);

        AppCompatImageView goButtonImage = (AppCompatImageView) searchView.findViewById(R.id.IIlI1l1IlI);
        goButtonImage.setColorFilter(textColor);

    }

    public CharSequence getSearchQuery() {
        // Returns an empty string, not null, when no search view exists yet.
        if( searchView == null ) return "";
        else return searchView.getQuery();
    }

    public void setToolbarVisibility(int visibility) {
        if( toolbar == null ) return;
        toolbar.setVisibility(visibility);
    }

    public void setFocusOnSearchView() {
        // Only editText is checked here; searchView must already be set.
        if( editText == null ) return;

        // A collapsed search view gets a click on one inner view, an expanded one a click on the
        // other.
        if( searchView.isIconified() ) searchView.findViewById(R.id.Il1IIllII1).performClick();
        else searchView.findViewById(R.id.IIlI1l1IlI).performClick();
    }

    /**
     * These no-op defaults let callers use any subclass without type checks. The symbol count
     * reports 0 unless overridden.
     */
    public void clearQuery() {}
    /**
     * Needs searchView to be set; there is no null check here.
     */
    public void hideElements() {searchView.setVisibility(View.GONE); }
    public void showElements() {searchView.setVisibility(View.VISIBLE); }
    public void appendSymbol(String symbol) {}
    public void deleteSymbol() {}
    public int getSymbolLenght() { return 0; }

}
