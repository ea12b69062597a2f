/*
 * Shows one playlist's channels in a RecyclerView, as a list or a grid, filtered to all channels,
 * the favourites or a single category. onCreateView reads the playlist ID from the arguments set
 * by newInstance and wires the action-bar controls it finds in the host activity;
 * onActivityCreated then builds the view model and observes its playlist. Each emitted playlist
 * updates the adapter and, the first time, fills the category list. Category choices go through
 * updateCategory, while sorting, renaming, favourites and refresh by link go to the view model,
 * whose new playlist comes back through the observer. The host activity can also drive drag
 * reordering through movedColor, shuffle and clearColor, and stepwise scrolling through downScroll
 * and upperScroll.
 */
package alnera.ru.ctv.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctv.Adapters.ContentAdapter;
import alnera.ru.ctv.Adapters.Interfaces.ContentAdapterInterface;
import alnera.ru.ctv.Adapters.Interfaces.ContentViewHolderInterface;
import alnera.ru.ctv.Adapters.Interfaces.OnDragChannels;
import alnera.ru.ctv.Dialogs.DialogAttention;
import alnera.ru.ctv.Dialogs.DialogContentItemHeader;
import alnera.ru.ctv.Dialogs.DialogNaming;
import alnera.ru.ctv.Dialogs.DialogTermOfUse;
import alnera.ru.ctv.Dialogs.Interfaces.DialogAttentionInterface;
import alnera.ru.ctv.Dialogs.Interfaces.DialogContentItemHeaderInterface;
import alnera.ru.ctv.Fragments.Interfaces.ContentFragmentInterface;
import alnera.ru.ctv.Menu.Popup.ContentMorePopup;
import alnera.ru.ctv.Menu.Popup.ContentMoreSortPopup;
import alnera.ru.ctv.Menu.Popup.ContentPopup;
import alnera.ru.ctv.Menu.Popup.FavContentPopup;
import alnera.ru.ctv.Menu.Popup.Interfaces.ContentMorePopupInterface;
import alnera.ru.ctv.Menu.Popup.Interfaces.ContentPopupInterface;
import alnera.ru.ctv.Others.Utils;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.IptvStatisticsReporter;
import alnera.ru.ctv.ViewModels.ContentFragmentViewModel;
import alnera.ru.ctv.ViewModels.ContentFragmentViewModelFactory;
import alnera.ru.ctv.ViewModels.Interfaces.ContentFragmentViewModelUpdateInterface;
import alnera.ru.ctv.databinding.FragmentContentBinding;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.Models.Channel;
import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;
import alnera.ru.m3utoolpro.Util;
import alnera.ru.mathlibrary.Columns;
import alnera.ru.mathlibrary.Dimensions;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;

/**
 * Acts as the adapter's click and search callback and as the listener for the action-bar "more"
 * popup, so clicks in the list and in the menus all end up in this class.
 */
public class ContentFragment extends Fragment implements ContentAdapterInterface, ContentViewHolderInterface, ContentMorePopupInterface {

    /**
     * Captured in onCreateView from getContext(); many methods check it for null before showing
     * dialogs or toasts.
     */
    private Context context;

    /**
     * Created on the first playlist emission and reused afterwards; later emissions only swap its
     * data.
     */
    private ContentAdapter contentAdapter;

    /**
     * Latest playlist delivered by the view model observer; null until the first emission, which
     * is why most handlers check it first.
     */
    private Playlist playlist;
    private ContentFragmentViewModel viewModel;

    /**
     * Current filter. It defaults to ALL and is changed only by updateCategory.
     */
    private PlaylistCategory playlistCategory = PlaylistCategory.ALL;
    /**
     * Zero-based index into the playlist's categories. It matters only while playlistCategory is
     * CATEGORY and equals the spinner position minus 2.
     */
    private int category;
    private boolean isGridLayoutManager;
    private boolean isWhiteTheme;
    private boolean tvMode;
    /**
     * The open channel popup, kept so that a new long click or an item click can dismiss it first
     * and at most one stays open.
     */
    private PopupMenu contentPopupMenu;
    /**
     * Filled from the "PLAYLIST_ID" argument in onCreateView and passed to the view model factory.
     */
    private long playlistId;

    // Binding variable
    private FragmentContentBinding binding;

    /**
     * Throttle flags for downScroll and upperScroll. A flag is cleared after a scroll step and set
     * again by a delayed handler one second later.
     */
    private boolean down_flag = true;
    private boolean up_flag = true;

    // Spinner
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Backs both the spinner and the settings dialog. Its order is fixed: "all", then
     * "favourites", then the playlist's categories, so list position maps straight onto
     * updateCategory.
     */
    private final List<String> categoriesList = new ArrayList<>();

    private ImageView contentGridButton;

    private ImageView contentMoreButton;

    private OnDragChannels onDragChannelsInterface;
    private ContentFragmentInterface contentFragmentInterface;

    /**
     * Column counts for grid mode, computed once by calculateColumns and reused for portrait and
     * landscape span counts.
     */
    private Columns columns;

    /**
     * Last row highlighted during a drag, so its background can be restored when the pointer moves
     * on or the drag ends.
     */
    private View viewMem;

    /**
     * Computes the grid column counts only on the first call while a context exists, so later
     * orientation changes reuse the cached values; without a context it falls back to a fixed
     * Columns(3, 1).
     */
    private void calculateColumns() {
        if (getContext() != null) {
            if (columns == null) {
                columns = Dimensions.calculateColumns(tvMode, getContext().getResources().getDisplayMetrics(), 7,
                        context.getResources().getDimension(R.dimen.dimenMarginChannel), 90, 140);
            }
        } else {
            columns = new Columns(3, 1);
        }
    }

    /**
     * Toggles between list and grid, saves the choice in settings, and rebuilds the layout manager
     * and adapter mode only while the view is bound.
     */
    private void changeContentGrid() {
        isGridLayoutManager = !isGridLayoutManager;
        if (context != null) {
            SettingsManager.setGridLayoutManager(context, isGridLayoutManager);
        }
        if (binding != null && contentAdapter != null) {
            updateLayoutManager();
            contentAdapter.updateGridLayoutManager(isGridLayoutManager);
            // Drops cached item views so that rows are inflated again for the new format instead
            // of being recycled from the old one.
            binding.contentRecyclerView.getRecycledViewPool().clear();
        }
    }

    /**
     * Shows the attention dialog until the user accepts it; acceptance is stored in settings, so
     * later launches skip it.
     */
    private void checkIsNeedShowAttentionDialog() {
        if (context != null && !SettingsManager.isAttentionDialogWasShown(context)) {
            showAttentionDialog();
        }
    }

    /**
     * Called from onResume and onConfigurationChanged. It repaints only when the stored theme
     * differs from the one currently applied.
     */
    private void checkNeedToUpdateTheme() {
        if (context != null) {
            boolean theme = TLoader.getTheme(context);
            if (theme != isWhiteTheme) {
                isWhiteTheme = theme;
                updateTheme();
            }
        }
    }

    /**
     * Creates the fragment with the playlist ID in its arguments, so the ID is restored by the
     * framework together with the fragment.
     */
    public static ContentFragment newInstance(long playlistId) {
        ContentFragment fragment = new ContentFragment();

        Bundle args = new Bundle();
        args.putLong("PLAYLIST_ID", playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The accept button records that the dialog was shown; the privacy button opens the terms
     * dialog on top of it without recording anything.
     */
    private void showAttentionDialog() {
        if (context != null) {
            DialogAttention dialogAttention = new DialogAttention();
            dialogAttention.showDialog(context, tvMode, isWhiteTheme, new DialogAttentionInterface() {
                @Override
                public void onAcceptButtonClicked() {
                    if (context != null) {
                        SettingsManager.saveAttentionDialogWasShown(context);
                    }
                }

                @Override
                public void onPrivacyPolicyButtonClicked() {
                    DialogTermOfUse dialogTermOfUse = new DialogTermOfUse();
                    dialogTermOfUse.showDialog(context);
                }
            });
        }
    }

    /**
     * Maps a position in categoriesList onto the filter: 0 is ALL, 1 is FAVOURITES, and any higher
     * value is CATEGORY with index position minus 2, so position 4 selects category 2. Choosing
     * the current filter again returns early without reloading the list. Nothing happens until a
     * playlist has arrived.
     */
    private void updateCategory(int position) {
        if (playlist != null) {
            if (position == 0) {
                if (playlistCategory == PlaylistCategory.ALL) return;
                playlistCategory = PlaylistCategory.ALL;
            } else if (position == 1) {
                if (playlistCategory == PlaylistCategory.FAVOURITES) return;
                playlistCategory = PlaylistCategory.FAVOURITES;
            } else {
                if (playlistCategory == PlaylistCategory.CATEGORY && category == (position - 2)) return;
                playlistCategory = PlaylistCategory.CATEGORY;
                category = position - 2;
            }
            if (contentFragmentInterface != null) {
                // Position 1 gets the favourites search hint; every other position gets the
                // general one.
                contentFragmentInterface.onNeedToChangeSearchHint(context.getString(position == 1 ? R.string.content_search_favourite_hint_title : R.string.content_search_hint_title));
            }
            updateRecyclerView(playlist);

            if (binding != null) {
                //UI update
                binding.emptyFavouriteTextView.setVisibility(playlistCategory == PlaylistCategory.FAVOURITES && playlist.getFavourite().size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Picks the grid or list drawable from isGridLayoutManager and tints it black on the white
     * theme and white otherwise.
     */
    private void updateGridButtonIcon() {
        if (contentGridButton != null) {
            contentGridButton.setImageDrawable(getResources().getDrawable(isGridLayoutManager ? R.drawable.playlist_ic_grid : R.drawable.playlist_ic_list));
            contentGridButton.getDrawable().setColorFilter(isWhiteTheme ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Builds a new layout manager for the current format. The grid uses the larger column count in
     * landscape and the smaller one otherwise.
     */
    private void updateLayoutManager() {
        if (binding != null) {
            if (isGridLayoutManager) {
                calculateColumns();
                int orientation = getResources().getConfiguration().orientation;
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(
                        context, orientation == Configuration.ORIENTATION_LANDSCAPE ? columns.getGrid_max_columns() : columns.getGrid_min_columns());
                binding.contentRecyclerView.setLayoutManager(gridLayoutManager);
                // On TV, items of adapter view type 10 span the full row, so a grid row can hold a
                // full-width item alongside ordinary one-span items.
                if (tvMode) {
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // view type 10 takes the whole row
                            return (contentAdapter.getItemViewType(position) == 10) ? (orientation == Configuration.ORIENTATION_LANDSCAPE ? columns.getGrid_max_columns() : columns.getGrid_min_columns()) : 1;
                        }
                    });
                }

            } else {
                binding.contentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
            updateGridButtonIcon();
        }
    }

    /**
     * Asks the view model to reload the playlist from its link. Each result posts a toast through
     * runOnUiThread, so the callbacks may arrive on any thread, and nothing is shown when the
     * context is not an Activity.
     */
    private void updatePlaylistByLink() {
        if (viewModel != null) {
            viewModel.updatePlaylistByLink(new ContentFragmentViewModelUpdateInterface() {
                @Override
                public void onFailure() {
                    if (ContentFragment.this.context instanceof Activity) {
                        ((Activity) ContentFragment.this.context).runOnUiThread(() ->
                                Toast.makeText(ContentFragment.this.context, R.string.playlist_update_failure, Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void onNoLinks() {
                    if (ContentFragment.this.context instanceof Activity) {
                        ((Activity) ContentFragment.this.context).runOnUiThread(() ->
                                Toast.makeText(ContentFragment.this.context, R.string.playlist_refresh_no_url, Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void onSuccess() {
                    if (ContentFragment.this.context instanceof Activity) {
                        ((Activity) ContentFragment.this.context).runOnUiThread(() ->
                                Toast.makeText(ContentFragment.this.context, R.string.playlist_updated_successfully, Toast.LENGTH_LONG).show());
                    }
                }
            });
        }
    }

    /**
     * Creates the adapter on the first call and otherwise passes it the new playlist and filter.
     * The layout manager and adapter are attached only when the RecyclerView has none, so repeated
     * calls just refresh the data.
     */
    private void updateRecyclerView(Playlist playlist) {
        if (contentAdapter == null) {
            contentAdapter = new ContentAdapter(playlist, tvMode, isWhiteTheme, playlistCategory, category, isGridLayoutManager, this, this);
        } else {
            contentAdapter.updatePlaylist(playlist, playlistCategory, category);
        }

        if (binding.contentRecyclerView.getLayoutManager() == null) {
            updateLayoutManager();
        }

        if (binding.contentRecyclerView.getAdapter() == null) {
            binding.contentRecyclerView.setAdapter(contentAdapter);
            binding.contentRecyclerView.setHasFixedSize(true);
        }
    }

    /**
     * Rebuilds the spinner adapter with theme-specific layouts over categoriesList and routes
     * selections to updateCategory. It does nothing on TV, where no spinner is looked up.
     */
    private void updateSpinnerAdapter() {
        if (context != null && !tvMode) {
            //when create spinner adapter
            adapter = new ArrayAdapter<>(context, isWhiteTheme ? R.layout.spinner_user_region_top : R.layout.spinner_user_region_top_night, categoriesList);
            adapter.setDropDownViewResource(isWhiteTheme ? R.layout.spinner_user_region_expand : R.layout.spinner_user_region_expand_night);
            spinner.getBackground().setColorFilter(isWhiteTheme ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateCategory(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
    }

    /**
     * Applies the current theme to the fragment's text, to the adapter rows and to the action-bar
     * icons.
     */
    private void updateTheme() {
        if (binding != null) {
            int textColor = isWhiteTheme ? Color.BLACK : Color.WHITE;
            binding.loadingMessageTextView.setTextColor(textColor);
            binding.contentNoResultTextView.setTextColor(textColor);
            binding.emptyFavouriteTextView.setTextColor(textColor);

            if (contentAdapter != null) {
                contentAdapter.updateTheme(isWhiteTheme);
                // Clearing the pool before notifyDataSetChanged forces every row to be bound again
                // with the new colours instead of reusing cached views.
                binding.contentRecyclerView.getRecycledViewPool().clear();
                contentAdapter.notifyDataSetChanged();
            }
        }
        if (contentGridButton != null) {
            contentGridButton.getDrawable().setColorFilter(isWhiteTheme ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        if (contentMoreButton != null) {
            contentMoreButton.getDrawable().setColorFilter(!isWhiteTheme ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
        // The spinner is rebuilt only once its adapter already exists, so this does nothing before
        // the first playlist emission.
        if (!tvMode && spinner != null && adapter != null) {
            updateSpinnerAdapter();
        }
    }

    /**
     * Restores the default background of the last highlighted row; the host calls it when a drag
     * ends. isTheme true selects the white-theme drawable.
     */
    public void clearColor (boolean isTheme) {
        if (viewMem != null) {
            if (!isTheme) {
                viewMem.setBackgroundResource(R.drawable.selector_bg_default_dark);
            } else  {
                viewMem.setBackgroundResource(R.drawable.selector_bg_default_white);
            }
        }
    }

    /**
     * Scrolls one item past the last visible one in list or grid mode, since GridLayoutManager
     * extends LinearLayoutManager. After a scroll, further calls are ignored until the one-second
     * handler sets down_flag again. Each call posts its own reset, even a call that did not
     * scroll.
     */
    public void downScroll() {
        if (down_flag) {
            if (binding != null) {
                if (binding.contentRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) binding.contentRecyclerView.getLayoutManager();
                    int nextVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
                    if (nextVisibleItem < contentAdapter.getItemCount()) {
                        binding.contentRecyclerView.smoothScrollToPosition(nextVisibleItem);
                    }
                    down_flag = false;
                }
            }
        }
        new Handler().postDelayed(() -> down_flag = true, 1000);
    }

    /**
     * Passes the search query to the adapter. In favourites mode with no favourites there is
     * nothing to filter, so the empty-favourites message is shown only for an empty query and the
     * no-result text is set from the query.
     */
    public void filter(String query) {
        if (playlist != null) {
            if (playlistCategory == PlaylistCategory.FAVOURITES && playlist.getFavourite().size() <= 0) {
                if (playlist != null) {
                    // isListEmpty here means the query is empty; with query "abc" it is false,
                    // which hides the empty-favourites message and shows the no-result text for
                    // "abc".
                    boolean isListEmpty = query.length() < 1;
                    if (binding != null) {
                        binding.emptyFavouriteTextView.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
                    }
                    onSearchResult(isListEmpty, query);
                }
            } else {
                if (contentAdapter != null) {
                    contentAdapter.filter(query);
                }
            }
        }
    }

    public ContentAdapter getContentAdapter() {
        return contentAdapter;
    }

    /**
     * Called while a favourite is being dragged: highlights the row under the point (x, y) and
     * returns the previously highlighted row, if it is a different view, to its theme background.
     * viewMem keeps the last row found, so the highlight stays while the pointer is over empty
     * space.
     */
    public void movedColor (float x, float y, boolean isWhiteTheme) {
        if (binding != null) {
            View view = binding.contentRecyclerView.findChildViewUnder(x, y);

            if (viewMem != null && viewMem != view) {
                viewMem.setBackground(isWhiteTheme ? getResources().getDrawable(R.drawable.selector_bg_default_white) : getResources().getDrawable(R.drawable.selector_bg_default_dark));
            }

            if (view != null) {
                view.setBackground(getResources().getDrawable(R.drawable.bg_default_selected));
                viewMem = view;
            }
        }
    }

    /**
     * The view model is created directly from the factory for this playlist ID. Observing with the
     * view lifecycle owner stops updates once the view is destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ContentFragmentViewModelFactory(requireActivity().getApplication(), playlistId).create(ContentFragmentViewModel.class);
        viewModel.getPlaylist().observe(getViewLifecycleOwner(), playlistObserver);
    }

    /**
     * On rotation, updates only the span count of an existing grid, using the cached column
     * counts, so the layout manager is not rebuilt.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkNeedToUpdateTheme();
        if (binding != null) {
            RecyclerView.LayoutManager layoutManager = binding.contentRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager && columns != null) {
                ((GridLayoutManager) layoutManager).setSpanCount((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? columns.getGrid_max_columns() : columns.getGrid_min_columns()));
            }
        }
    }

    /**
     * Reads the playlist ID, inflates the binding and picks up the host's optional drag and
     * content callbacks. Outside TV mode it also wires the action-bar controls found in the
     * activity's window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playlistId = requireArguments().getLong("PLAYLIST_ID");

        // get binding
        binding = FragmentContentBinding.inflate(inflater, container, false);

        //get context
        context = getContext();

        // check interface
        if (context instanceof OnDragChannels) {
            // The host activity handles the drag gesture itself; this fragment only starts it and
            // then reacts through movedColor, shuffle and clearColor.
            this.onDragChannelsInterface = (OnDragChannels)context;
        }
        if (context instanceof ContentFragmentInterface) {
            contentFragmentInterface = (ContentFragmentInterface) context;
        }

        // get theme and tv mode
        isWhiteTheme = TLoader.getTheme(context);
        // On TV, the action-bar lookups below are skipped, leaving spinner, grid and more buttons
        // null; methods that use them check for this.
        tvMode = Utils.isRunOnTV(this.context);

        if (!tvMode) {
            // The action-bar controls belong to the activity layout, so they are searched in the
            // whole decor view rather than in this fragment's view.
            View action_bar = ((Activity) this.context).getWindow().getDecorView().getRootView();
            spinner = action_bar.findViewById(R.id.action_bar_spinner);
            contentGridButton = action_bar.findViewById(R.id.content_grid_button);

            // check if action bar was not created
            if (contentGridButton == null) {
                // remove this fragment when the action bar does not exist
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                // Returns early, skipping the theme setup and the attention dialog, because the
                // fragment is already being removed.
                return binding.getRoot();
            }

            contentGridButton.setOnClickListener(v -> changeContentGrid());
            updateGridButtonIcon();

            contentMoreButton = action_bar.findViewById(R.id.content_more_button);
            contentMoreButton.setOnClickListener(view -> {
                ContentMorePopup contentMorePopup = new ContentMorePopup();
                contentMorePopup.showMenu(view, isWhiteTheme, ContentFragment.this);
            });
            // The spinner stays hidden; categories are chosen through the settings dialog, which
            // receives the same categoriesList.
            spinner.setVisibility(View.GONE);
        }
        // The saved list or grid choice is read here, before the first playlist arrives, and is
        // applied when updateRecyclerView first creates the layout manager.
        isGridLayoutManager = SettingsManager.isGridLayoutManager(this.context);

        // update UI
        updateTheme();

        // check if need to show Attention Dialog
        checkIsNeedShowAttentionDialog();

        // return root view
        return binding.getRoot();
    }

    /**
     * Drops the binding so the destroyed view is not kept alive; methods that may run after this
     * check binding for null.
     */
    @Override
    public void onDestroyView () {
        super.onDestroyView();
        binding = null;
    }

    /**
     * The adapter reports the favourites order after a drag reorder, and the view model saves it.
     */
    @Override
    public void onFavouriteUpdatedAfterSorting(List<Channel> favourite) {
        if (viewModel != null) {
            viewModel.updateFavourites(favourite);
        }
    }

    /**
     * Converts the clicked channel into its position within the current filter (the whole
     * playlist, favourites or one category) and asks the host to open the player at that position
     * with the same filter and sort.
     */
    @Override
    public void onItemClicked(Channel channel) {
        if (contentFragmentInterface != null) {
            int position = playlistCategory == PlaylistCategory.ALL ? playlist.getChannelPosition(channel.getId()) :
                    playlistCategory == PlaylistCategory.FAVOURITES ? playlist.getFavouritePosition(channel.getId()) :
                            playlist.getChannelPositionAtCategory(channel.getId(), category);

            // send statistics
            IptvStatisticsReporter.sendChannelOpened(
                    contentFragmentInterface.getSearchQueryLength() > 0 ? IptvStatisticsReporter.ChannelOpenSource.SEARCH :
                            playlistCategory == PlaylistCategory.FAVOURITES ? IptvStatisticsReporter.ChannelOpenSource.FAVOURITES :
                                    playlistCategory == PlaylistCategory.CATEGORY ? IptvStatisticsReporter.ChannelOpenSource.CATEGORIES :
                                            IptvStatisticsReporter.ChannelOpenSource.ALL_CHANNEL, tvMode);

            // Closes any channel popup still open before leaving for the player.
            if (contentPopupMenu != null) {
                contentPopupMenu.dismiss();
                contentPopupMenu = null;
            }
            contentFragmentInterface.openPlaylistContent(playlist.getId(), playlistCategory, category, playlist.sort, position);
        }
    }

    /**
     * In favourites mode a long click starts a drag on touch devices, or on TV opens a popup whose
     * only action removes the favourite. In every other mode it opens the channel popup with
     * rename and favourite toggle.
     */
    @Override
    public void onItemLongClicked(Channel channel, View view, int position) {
        if (playlistCategory == PlaylistCategory.FAVOURITES) {
            if (!tvMode && onDragChannelsInterface != null) {
                onDragChannelsInterface.setOnStartDrag(view, channel, view.getHeight(), position);
            } else if (tvMode) {
                FavContentPopup favContentPopup = new FavContentPopup();
                favContentPopup.showMenu(view, isWhiteTheme, () -> {
                    removeChannelFromFavourites(channel);
                    IptvStatisticsReporter.sendFavouriteAction(IptvStatisticsReporter.FavouriteAction.DELETING, IptvStatisticsReporter.Screen.FAVOURITE);
                });
            }
        } else {
            // Favourite state is read once when the popup opens, so the toggle acts on that state
            // even if it changes while the popup is shown.
            boolean isChannelFavourite = playlist.isChannelFavourite(channel.getId());
            ContentPopup contentPopup = new ContentPopup();
            if (contentPopupMenu != null) {
                contentPopupMenu.dismiss();
                contentPopupMenu = null;
            }
            contentPopupMenu = contentPopup.showMenu(view, isWhiteTheme, isChannelFavourite, new ContentPopupInterface() {
                @Override
                public void onRenameButtonClicked() {
                    DialogNaming dialogNaming = new DialogNaming();
                    dialogNaming.showDialog(context, channel.getName(), isWhiteTheme, nameResult -> {
                        // The entered name is normalised first; a name that ends up empty is
                        // ignored and the channel keeps its old name.
                        nameResult = Util.makeNameCorrect(nameResult);
                        if (nameResult.length() > 0) {
                            viewModel.renameChannel(channel.getId(), nameResult);
                        }
                    });
                }

                @Override
                public void onFavouriteButtonClicked() {
                    if (isChannelFavourite) {
                        removeChannelFromFavourites(channel);
                        IptvStatisticsReporter.sendFavouriteAction(IptvStatisticsReporter.FavouriteAction.DELETING, IptvStatisticsReporter.Screen.LIST);
                    } else {
                        viewModel.addChannelToFavourites(channel);
                        IptvStatisticsReporter.sendFavouriteAction(IptvStatisticsReporter.FavouriteAction.ADDING, IptvStatisticsReporter.Screen.LIST);
                    }
                }
            });
        }
    }

    /**
     * Opens the header dialog with the current filter, format and sort. Its callbacks go to the
     * same paths as the spinner, grid button and more popup.
     */
    @Override
    public void onItemSettingsClicked() {
        if (context != null && playlist != null) {
            DialogContentItemHeader dialogContentItemHeader = new DialogContentItemHeader();
            dialogContentItemHeader.showDialog(context, playlistCategory, category, isWhiteTheme, categoriesList, isGridLayoutManager, playlist.sort, new DialogContentItemHeaderInterface() {
                @Override
                public void onCategorySelected(int position) {
                    updateCategory(position);
                }

                @Override
                public void onFormatChangeClicked() {
                    changeContentGrid();
                }

                @Override
                public void onSortChanged(PlaylistSort sort) {
                    if (viewModel != null) {
                        viewModel.sortPlaylist(sort);
                    }
                }

                @Override
                public void onUpdatePlaylistClicked() {
                    updatePlaylistByLink();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNeedToUpdateTheme();
    }

    /**
     * isListEmpty true hides the no-result text; otherwise the text is shown with the query put
     * into the formatted string resource.
     */
    @Override
    public void onSearchResult(boolean isListEmpty, String searchQuery) {
        if (binding != null) {
            binding.contentNoResultTextView.setVisibility(isListEmpty ? View.GONE : View.VISIBLE);
            if (!isListEmpty && context != null) {
                binding.contentNoResultTextView.setText(String.format(context.getResources().getString(R.string.content_no_result_found_title), searchQuery));
            }
        }
    }

    /**
     * The favourites order is set by dragging, so a sort request there only shows a hint toast.
     * Other filters open the sort popup anchored to the more button, and the chosen sort goes to
     * the view model.
     */
    @Override
    public void onSortButtonClicked() {
        if (contentMoreButton != null && playlist != null) {
            if (playlistCategory == PlaylistCategory.FAVOURITES) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() ->
                            Toast.makeText(context, R.string.playlist_sort_hint, Toast.LENGTH_LONG).show());
                }
            } else {
                ContentMoreSortPopup contentMoreSortPopup = new ContentMoreSortPopup();
                contentMoreSortPopup.showMenu(contentMoreButton, isWhiteTheme, playlist.sort, sort -> {
                    if (viewModel != null) {
                        viewModel.sortPlaylist(sort);
                    }
                });
            }
        }
    }

    @Override
    public void onUpdateButtonClicked() {
        updatePlaylistByLink();
    }

    /**
     * The view model changes the stored favourites, and the new playlist comes back through
     * playlistObserver.
     */
    public void removeChannelFromFavourites(Channel channel) {
        if (viewModel != null) {
            viewModel.removeChannelFromFavourites(channel);
        }
    }

    /**
     * Called during a drag. It passes the adapter the dragged item's position and the adapter
     * position of the row under (x, y), which the adapter uses to reorder the items.
     */
    public void shuffle(float x, float y, int newPosition) {
        if (binding != null) {
            View view = binding.contentRecyclerView.findChildViewUnder(x, y);
            if (contentAdapter != null && view != null) {
                contentAdapter.shuffle(newPosition, binding.contentRecyclerView.getChildAdapterPosition(view));
            }
        }
    }

    @Override
    public void tryToRedefineFocusOrder() {
    }

    /**
     * Mirror of downScroll: steps to the item just before the first fully visible one, stops at
     * position 0, and is throttled by up_flag with the same one-second reset.
     */
    public void upperScroll() {
        if (up_flag) {
            if (binding != null) {
                if (binding.contentRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) binding.contentRecyclerView.getLayoutManager();
                    int nextVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
                    if (nextVisibleItem >= 0) {
                        binding.contentRecyclerView.smoothScrollToPosition(nextVisibleItem);
                    }
                    up_flag = false;
                }
            }
        }
        new Handler().postDelayed(() -> up_flag = true, 1000);
    }

    //Live Data region

    //Playlist data
    private final Observer<Playlist> playlistObserver = playlist -> {
        this.playlist = playlist;
        if (binding != null) {
            //UI update
            binding.loadingMessageTextView.setVisibility(View.GONE);
            binding.emptyFavouriteTextView.setVisibility(playlistCategory == PlaylistCategory.FAVOURITES && playlist.getFavourite().size() == 0 ? View.VISIBLE : View.GONE);
            updateRecyclerView(playlist);
            binding.contentRecyclerView.setVisibility(View.VISIBLE);
            // The size check fills the category list only once, so later playlist updates do not
            // change the category names already shown.
            if (categoriesList.size() < 2) {
                //update spinner list
                categoriesList.add(getString(R.string.content_category_all));
                categoriesList.add(getString(R.string.content_category_favourite));
                categoriesList.addAll(playlist.getCategories());
                updateSpinnerAdapter();
            }
        }
    };
}
