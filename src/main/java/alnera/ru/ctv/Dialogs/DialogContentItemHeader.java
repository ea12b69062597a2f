/*
 * Shows a settings dialog for the channel list: a category spinner, a sort spinner, a grid/list
 * toggle, an update action and an OK button. Every control reports straight to a
 * DialogContentItemHeaderInterface as it changes, and there is no final confirm; OK only closes
 * the dialog. The layout toggle state lives in the isGrid field, which is seeded from the argument
 * on each showDialog call and flipped on each tap. Which category is selected decides whether the
 * sort row is shown.
 */
package alnera.ru.ctv.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import alnera.ru.ctv.Dialogs.Interfaces.DialogContentItemHeaderInterface;
import alnera.ru.ctv.R;
import alnera.ru.ctv.databinding.DialogContentItemHeaderBinding;
import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;

public class DialogContentItemHeader {
    /**
     * This is the current layout choice, which the format row toggles; it is kept in a field
     * because the click lambda has to change it.
     */
    private boolean isGrid;

    public void showDialog(final Context context, PlaylistCategory currentCategory, int selectedCategoryIndex, boolean isThemeLight, List<String> categories, boolean isGrid, PlaylistSort currentSort, DialogContentItemHeaderInterface dialogContentItemHeaderInterface) {
        this.isGrid = isGrid;
        DialogContentItemHeaderBinding dcib = DialogContentItemHeaderBinding.inflate(LayoutInflater.from(context));
        // The root, rows and OK button get theme backgrounds, and text and icons get the dialog
        // colour for the theme.
        dcib.getRoot().setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_default_dark));
        dcib.spinnerLinearLayout.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dcib.sortSpinnerLinearLayout.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dcib.formatLinearLayout.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dcib.updateLinearLayout.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dcib.okTextView.setBackground(context.getResources().getDrawable(isThemeLight ? R.drawable.selector_bg_dialog_white : R.drawable.selector_bg_dialog_dark));
        dcib.titleTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dcib.spinnerHintTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dcib.spinnerSortHintTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dcib.formatTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dcib.updateTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dcib.okTextView.setTextColor(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark));
        dcib.updateImageView.getDrawable().setColorFilter(context.getResources().getColor(isThemeLight ? R.color.colorDialog : R.color.colorDialogDark), PorterDuff.Mode.SRC_ATOP);
        // The icon reflects the initial layout: the grid icon when isGrid is true, the list icon
        // otherwise.
        dcib.formatImageView.setImageDrawable(context.getResources().getDrawable(isGrid ? R.drawable.playlist_ic_grid : R.drawable.playlist_ic_list));
        dcib.formatImageView.getDrawable().setColorFilter((isThemeLight ? context.getResources().getColor(R.color.colorDialog) : context.getResources().getColor(R.color.colorDialogDark)), PorterDuff.Mode.SRC_ATOP);

        // Tapping anywhere on the row opens the spinner it contains.
        dcib.spinnerLinearLayout.setOnClickListener(view -> dcib.categoriesSpinner.performClick());
        dcib.sortSpinnerLinearLayout.setOnClickListener(view -> dcib.sortSpinner.performClick());
        // Each tap flips isGrid, redraws and re-tints the icon, and then notifies the listener,
        // which receives no argument and so has to track the new state itself.
        dcib.formatLinearLayout.setOnClickListener(view -> {
            this.isGrid = !this.isGrid;
            dcib.formatImageView.setImageDrawable(context.getResources().getDrawable(this.isGrid ? R.drawable.playlist_ic_grid : R.drawable.playlist_ic_list));
            dcib.formatImageView.getDrawable().setColorFilter((isThemeLight ? context.getResources().getColor(R.color.colorDialog) : context.getResources().getColor(R.color.colorDialogDark)), PorterDuff.Mode.SRC_ATOP);
            dialogContentItemHeaderInterface.onFormatChangeClicked();
        });
        dcib.updateLinearLayout.setOnClickListener(view -> dialogContentItemHeaderInterface.onUpdatePlaylistClicked());
        // The sort row is hidden while the current category is FAVOURITES.
        dcib.sortSpinnerLinearLayout.setVisibility(currentCategory == PlaylistCategory.FAVOURITES ? View.GONE : View.VISIBLE);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, isThemeLight ? R.layout.spinner_playlist_top : R.layout.spinner_playlist_top_night, categories);
        adapter.setDropDownViewResource(isThemeLight ? R.layout.spinner_category_expand : R.layout.spinner_category_expand_night);
        // Tinting the spinner background recolours its drop-down arrow for the theme.
        dcib.categoriesSpinner.getBackground().setColorFilter(isThemeLight ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        dcib.categoriesSpinner.setAdapter(adapter);
        // Category ordinals 0 and 1 map straight to spinner positions 0 and 1; any other category
        // uses selectedCategoryIndex shifted past those two entries. For example, index 3 selects
        // position 5.
        dcib.categoriesSpinner.setSelection(currentCategory.ordinal() < 2 ? currentCategory.ordinal() : selectedCategoryIndex + 2);
        dcib.categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 hides the sort row, matching the FAVOURITES check applied when the
                // dialog opens, and every selection is passed on as a raw position.
                dcib.sortSpinnerLinearLayout.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
                dialogContentItemHeaderInterface.onCategorySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The entries must stay in PlaylistSort ordinal order, because setSelection below uses
        // currentSort.ordinal() as the position.
        ArrayAdapter<String> adapterSort = new ArrayAdapter<>(context,
                !isThemeLight ? R.layout.spinner_playlist_top_night : R.layout.spinner_playlist_top,
                new String[] { context.getResources().getString(R.string.content_more_sort_default_tv), context.getResources().getString(R.string.content_more_sort_alphabet_tv), context.getResources().getString(R.string.content_more_sort_reverse_alphabet_tv) }
        );
        adapterSort.setDropDownViewResource(!isThemeLight ? R.layout.spinner_category_expand_night : R.layout.spinner_category_expand);

        dcib.sortSpinner.getBackground().setColorFilter(!isThemeLight ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        dcib.sortSpinner.setAdapter(adapterSort);
        dcib.sortSpinner.setSelection(currentSort.ordinal());
        dcib.sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 map to DEFAULT, ALPHABET and REVERSE_ALPHABET; any other
                // position stays DEFAULT.
                PlaylistSort sort = PlaylistSort.DEFAULT;
                switch (position) {
                    case 0:
                        sort = PlaylistSort.DEFAULT;
                        break;
                    case 1:
                        sort = PlaylistSort.ALPHABET;
                        break;
                    case 2:
                        sort = PlaylistSort.REVERSE_ALPHABET;
                        break;
                    default:
                        break;
                }
                dialogContentItemHeaderInterface.onSortChanged(sort);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The dialog stays cancelable, and OK just cancels it because every choice has already
        // been reported.
        AlertDialog dialog = new AlertDialog.Builder(context, isThemeLight ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK).setView(dcib.getRoot()).create();
        dialog.setOnShowListener(dialogInterface -> dcib.okTextView.setOnClickListener(view -> dialogInterface.cancel()));
        dialog.show();
    }
}
