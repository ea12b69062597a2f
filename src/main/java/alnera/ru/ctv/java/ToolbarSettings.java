/*
 * Search toolbar that finds its views, forwards SearchView click, close, submit and text events to
 * ToolbarInterface, and installs the toolbar as the action bar. The query can also be edited one
 * symbol at a time through deleteSymbol, appendSymbol and clearQuery, each of which runs the base
 * behaviour first.
 */
package alnera.ru.ctv.java;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import alnera.ru.ctv.Others.BaseToolbar;
import alnera.ru.ctv.R;

public class ToolbarSettings extends BaseToolbar {


    public ToolbarSettings(View mainView, ToolbarInterface toolbarInterface) {
        super(mainView, toolbarInterface);

        toolbar = mainView.findViewById(R.id.toolbar);
        searchView = toolbar.findViewById(R.id.search_view);
        editText = searchView.findViewById(R.id.search_src_text);

        editText.setOnClickListener(view -> {
            toolbarInterface.onEditTextClickListener();
        });
        // Not focusable, so taps reach the click listener instead of giving the field focus for
        // typing.
        editText.setFocusable(false);

    searchView.setOnSearchClickListener(view -> {
        // Opening the search widens it to full width; closing returns it to wrap-content.
        searchView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarInterface.onClick(view);
    });

    searchView.setOnCloseListener(() ->{
        searchView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        toolbarInterface.onClose();
        // Returning false keeps SearchView's default close handling, which clears the text and
        // collapses the view.
        return false;
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            toolbarInterface.onQueryTextSubmit(s);
            // Returning true marks the event as handled, so SearchView adds no default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            toolbarInterface.onQueryTextChange(s);
            return true;
        }
    });

        toolbarInterface.setSupportActionBar(toolbar);
    }

    @Override
    public void deleteSymbol(){
        super.deleteSymbol();
        int currentQueryLenght = searchView.getQuery().length();
        // Drops the last character, so "abc" becomes "ab", and an empty query is left as it is;
        // false means the change is not submitted.
        if (currentQueryLenght > 0) {
            searchView.setQuery(searchView.getQuery().subSequence(0, currentQueryLenght - 1), false);
        }
    }

    @Override
    public void appendSymbol(String text){
        super.appendSymbol(text);
        // Appended text is lowercased, so query "ab" plus "C" gives "abc".
        searchView.setQuery(searchView.getQuery() + text.toLowerCase(), false);
    }

    @Override
    public void clearQuery(){
        super.clearQuery();
        searchView.setQuery("", false);
    }

    @Override
    public int getSymbolLenght(){
        // Counts the edit text, which holds the SearchView's query.
        return editText.getText().length();
    }

}
