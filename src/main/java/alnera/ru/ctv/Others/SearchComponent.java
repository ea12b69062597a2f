/*
 * Wires up the toolbar and the SearchView inside the given root view. It forwards focus changes,
 * submits and debounced query changes to a ToolbarInterface. In TV mode the SearchView is kept
 * expanded at full width but invisible, and the class tracks when the query switches between empty
 * and non-empty so the caller can swap an icon. updateSearchView is the only place that state
 * changes. setToolbarTheme must run before hideSearchCloseButton can do anything, because it is
 * the only place that finds the close button.
 */
package alnera.ru.ctv.Others;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import alnera.ru.ctv.R;

public class SearchComponent {

    /**
     * This flag changes only in TV mode, and only on a switch between empty and non-empty text, so
     * onChangeIcon fires once per switch rather than on every keystroke.
     */
    private boolean activeSearchQuery;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, so this component
     * must be built on a thread with a Looper, normally the main thread.
     */
    private Handler searchDelay = new Handler();
    private final View view;
    private final boolean tvMode;

    public interface ToolbarInterface extends SearchView.OnQueryTextListener {
        void setSupportActionBar(Toolbar toolbar);
        void onChangeIcon(boolean active);
        void onFocusChanged(boolean focused);
    }
    private final ToolbarInterface toolbarInterface;

    private final Toolbar toolbar;
    private final SearchView searchView;
    private final EditText editText;
    /**
     * This stays null until setToolbarTheme runs.
     */
    private AppCompatImageView closeButton;

    /**
     * The root view must contain R.id.toolbar, and that toolbar must contain R.id.search_view;
     * otherwise the lookups below throw. All listeners are attached before setSupportActionBar
     * hands the toolbar over.
     */
    public SearchComponent(@NonNull final View rootView, boolean tvMode, @NonNull final ToolbarInterface toolbarInterface) {
        this.view = rootView;
        this.toolbarInterface = toolbarInterface;
        this.tvMode = tvMode;

        toolbar = view.findViewById(R.id.toolbar);

        searchView = toolbar.findViewById(R.id.search_view);
        setSearchQueryHint(false);

        if (tvMode) {
            // In TV mode the view is expanded at once and its width cap is removed, but it is made
            // INVISIBLE, which keeps its layout space while hiding it.
            searchView.onActionViewExpanded();
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setVisibility(View.INVISIBLE);
        }

        editText = searchView.findViewById(R.id.search_src_text);
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            toolbarInterface.onFocusChanged(hasFocus);
        });

        // The view widens to the full toolbar when opened and goes back to WRAP_CONTENT on close.
        // Returning false keeps SearchView's default close behaviour.
        searchView.setOnSearchClickListener(v -> searchView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT);
        searchView.setOnCloseListener(() -> {
            searchView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            return false;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus first makes the edit text report onFocusChanged(false) before the
                // submit is forwarded.
                searchView.clearFocus();
                return toolbarInterface.onQueryTextSubmit(query);
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                updateSearchView(newText);
                // Debounce query changes before passing them on
                searchDelay.removeCallbacksAndMessages(null);
                // For example, typing "a", "ab" and "abc" less than 700 ms apart cancels the first
                // two posts, so only "abc" reaches the interface, 700 ms after the last keystroke.
                searchDelay.postDelayed(() -> toolbarInterface.onQueryTextChange(newText), 700);
                return false;
            }
        });

        toolbarInterface.setSupportActionBar(toolbar);
    }

    private void updateSearchView(@NonNull String searchQuery) {
        if (searchView == null) return;
        // The equality check stops a loop: setQuery fires onQueryTextChange, which calls this
        // method again with text that now matches.
        if (!TextUtils.equals(searchQuery, searchView.getQuery()))
            searchView.setQuery(searchQuery, false);

        if(tvMode) {
            if (activeSearchQuery) {
                if (searchQuery.length() < 1) {
                    activeSearchQuery = false;
                    toolbarInterface.onChangeIcon(false);
                }
            } else {
                if (searchQuery.length() > 0) {
                    activeSearchQuery = true;
                    toolbarInterface.onChangeIcon(true);
                }
            }
        }
    }

    /**
     * When the text is not empty, setQuery("") fires onQueryTextChange(""), which resets the TV
     * icon state and sends a debounced empty query to the interface.
     */
    public void clearQuery() {
        updateSearchView("");
    }

    public void closeSearching() {
        if (searchView != null) {
            // Iconifying collapses the view. In TV mode it is then re-expanded and hidden again,
            // which restores the state the constructor set up.
            searchView.setIconified(true);
            if (tvMode) {
                searchView.onActionViewExpanded();
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    public CharSequence getSearchQuery() {
        if (searchView != null && searchView.getQuery() != null)
            return searchView.getQuery();

        return "";
    }

    public void hideElements() {
        // GONE frees the layout space, while hideSearchView uses INVISIBLE and keeps it.
        searchView.setVisibility(View.GONE);
    }

    public void hideSearchCloseButton() {
        if (closeButton != null)
            closeButton.setVisibility(View.GONE);
    }

    public void hideSearchView() {
        searchView.setVisibility(View.INVISIBLE);
    }

    public boolean isActiveSearchQuery() {
        return activeSearchQuery;
    }

    public void setSearchQueryHint(boolean withFav) {
        if (searchView != null && searchView.getContext() != null) {
            searchView.setQueryHint(searchView.getContext().getResources().getString(withFav ? R.string.search_fav_hint_title : R.string.search_hint_title));
        }
    }

    public void setToolbarTheme(boolean isDark) {
        if (toolbar == null) return;

        // Background and text colors are swapped between the two themes: a dark theme gets the
        // default background with dark text, and a light theme gets the reverse.
        final int mainColor = isDark ? view.getResources().getColor(R.color.colorToolbarDefault) : view.getResources().getColor(R.color.colorToolbarDark);
        final int textColor = isDark ? view.getResources().getColor(R.color.colorToolbarDark) : view.getResources().getColor(R.color.colorToolbarDefault);

        toolbar.setBackgroundColor(mainColor);
        editText.setTextColor(textColor);

        // This id is the same one editText was found by, so the lookup gets the same text field
        // again, this time typed to set the hint color.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(textColor); // set the text color of SearchView
        searchAutoComplete.setHintTextColor(view.getResources().getColor(android.R.color.darker_gray)); // set the hint text color

        AppCompatImageView magIcon = searchView.findViewById(R.id.search_button); // get the search button
        magIcon.setColorFilter(view.getResources().getColor(isDark ? R.color.menuItemLightColor : R.color.menuItemDarkColor)); // set the color of the search button

        // This line saves the close button so hideSearchCloseButton can use it later.
        closeButton = searchView.findViewById(R.id.search_close_btn); // get the close button
        closeButton.setColorFilter(view.getResources().getColor(isDark ? R.color.menuItemLightColor : R.color.menuItemDarkColor)); // set the color of the close button
    }

    public void setToolbarVisibility(int visibility) {
        if (toolbar == null) return;
        toolbar.setVisibility(visibility);
    }

    public void showElements() {
        searchView.setVisibility(View.VISIBLE);
    }

    public void showSearchView() {
        // When text is present, this only clears it and does not expand or show the view; only
        // with an empty query is the view opened and made visible.
        if (editText != null && editText.getText().length() > 0) {
            clearQuery();
        } else {
            searchView.setIconified(false);
            searchView.setVisibility(View.VISIBLE);
        }
    }
}
