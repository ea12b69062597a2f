/*
 * Abstract holder for a toolbar, a search view and an edit text, which applies visibility, theme
 * colours and search focus to them. The constructor stores only the root view and the callback.
 * The public fields toolbar, searchView and editText are not set here and must be assigned before
 * the methods that use them take effect. Methods that check toolbar or editText return silently
 * while it is null.
 */
package alnera.ru.ctv.Others;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import alnera.ru.ctv.R;

public abstract class BaseToolbar {

    public SearchView searchView;
    public EditText editText;
    public Toolbar toolbar;

    public View view;
    public ToolbarInterface callback;

    public BaseToolbar(View view, ToolbarInterface callback) {
        this.view = view;
        this.callback = callback;
    }

    public void setToolbarVisibility(int visibility) {
        if (toolbar == null) {
            return;
        }

        toolbar.setVisibility(visibility);
    }

    public void setToolbarTheme(boolean isDarkTheme) {
        if (toolbar == null) {
            return;
        }

        // The two colour resources swap roles by theme: with isDarkTheme true the background takes
        // colorToolbarDefault and the text colorToolbarDark, and with false the reverse.
        int backgroundColor = view.getResources().getColor(isDarkTheme ? R.color.colorToolbarDefault : R.color.colorToolbarDark);
        int textColor = view.getResources().getColor(isDarkTheme ? R.color.colorToolbarDark : R.color.colorToolbarDefault);

        toolbar.setBackgroundColor(backgroundColor);
        editText.setTextColor(textColor);
        // The search view's inner text field, search icon and close icon are found by id and given
        // the text colour so they contrast with the background; the hint stays dark grey in both
        // themes.
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(textColor);
        searchEditText.setHintTextColor(view.getResources().getColor(android.R.color.darker_gray));

        AppCompatImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(textColor);
        AppCompatImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(textColor);
    }

    public void setFocusOnSearchView() {
        if (editText == null) {
            return;
        }

        // Toggles rather than always focusing: a collapsed (iconified) view is expanded by
        // clicking its search button, and an expanded one is collapsed through its close button.
        if (searchView.isIconified()) {
            searchView.findViewById(R.id.search_button).performClick();
        } else {
            searchView.findViewById(R.id.search_close_btn).performClick();
        }
    }

    /**
     * No-op hooks for editing the query one symbol at a time; the base reports a length of 0.
     */
    public void appendSymbol(String symbol) {}

    public void deleteSymbol() {}

    public void clearQuery() {}

    public int getSymbolLenght() { return 0; }

    public void hideElements() {
        searchView.setVisibility(View.GONE);
    }

    public void showElements() {
        searchView.setVisibility(View.VISIBLE);
    }

    public CharSequence getSearchQuery() {
        // Falls back to an empty query while no search view has been assigned.
        if (searchView == null) {
            return "";
        }

        return searchView.getQuery();
    }

    /**
     * Bundles the search view's close and query-text listeners and a click listener with two extra
     * callbacks, so one object serves every listener the toolbar needs.
     */
    public interface ToolbarInterface extends SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnClickListener {

        void onEditTextClickListener();
        void setSupportActionBar(Toolbar toolbar);
    }
}
