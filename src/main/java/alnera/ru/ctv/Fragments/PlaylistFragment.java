/*
 * Shows the user's stored playlists in a list and drives adding, editing, deleting, reordering and
 * theming them. The view model's playlist LiveData feeds playlistObserver, which refreshes the
 * adapter and the hint, loading and no-result views. Imports start in showImportDialog, pass a
 * storage-permission check, and then go down one of two paths: a URL path through
 * viewModel.downloadPlaylist and then onDownloadedSuccess into FTPConverter.readFile, or a device
 * path through a file picker, a naming dialog and FTPConverter.readFileFromDevice. FTPConverter
 * reports back through onReadingError and onPlaylistLoadedSuccessful, which send statistics tagged
 * with lastUploadSource. The host activity drives drag highlighting, reordering and throttled
 * scrolling through the public methods.
 */
package alnera.ru.ctv.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.ctv.Adapters.Interfaces.OnDragChannels;
import alnera.ru.ctv.Adapters.Interfaces.PlaylistAdapterInterface;
import alnera.ru.ctv.Adapters.Interfaces.PlaylistViewHolderInterface;
import alnera.ru.ctv.Adapters.PlaylistAdapter;
import alnera.ru.ctv.Dialogs.DialogDownload;
import alnera.ru.ctv.Dialogs.DialogEdit;
import alnera.ru.ctv.Dialogs.DialogImportPlaylist;
import alnera.ru.ctv.Dialogs.DialogNaming;
import alnera.ru.ctv.Dialogs.Interfaces.DialogImportPlaylistInterface;
import alnera.ru.ctv.Download.Interface.DownloadFileInterface;
import alnera.ru.ctv.Fragments.Interfaces.PlaylistFragmentInterface;
import alnera.ru.ctv.Menu.Popup.Interfaces.PlaylistPopupInterface;
import alnera.ru.ctv.Menu.Popup.PlaylistPopup;
import alnera.ru.ctv.Others.Utils;
import alnera.ru.ctv.R;
import alnera.ru.ctv.Statitics.IptvStatisticsReporter;
import alnera.ru.ctv.ViewModels.PlaylistFragmentViewModel;
import alnera.ru.ctv.databinding.FragmentPlaylistBinding;
import alnera.ru.m3utoolpro.Database.Playlist;
import alnera.ru.m3utoolpro.FTPConverter;
import alnera.ru.m3utoolpro.FTPConverterInterface;
import alnera.ru.m3utoolpro.Util;
import alnera.ru.mathlibrary.SettingsManager;
import alnera.ru.mathlibrary.TLoader;

public class PlaylistFragment
        extends Fragment
        implements DialogImportPlaylistInterface,
        FTPConverterInterface,
        DownloadFileInterface,
        PlaylistAdapterInterface,
        PlaylistViewHolderInterface
{
    /**
     * Null from onDestroyView until the next onCreateView, so view-touching code checks it first.
     */
    private FragmentPlaylistBinding binding;
    private PlaylistFragmentViewModel viewModel;

    private FTPConverter ftpConverter;

    /**
     * Latest list delivered by the view model; null until the first emission.
     */
    private List<Playlist> playlists;
    private PlaylistAdapter playlistAdapter;
    private Context context;

    /**
     * The row most recently highlighted by movedColor, kept so its normal background can be
     * restored later.
     */
    private View viewMem;
    /**
     * Both host callbacks are set in onAttach only when the activity implements them; otherwise
     * they stay null and the related clicks do nothing.
     */
    private PlaylistFragmentInterface playlistFragmentInterface;
    private OnDragChannels onDragChannelsInterface;
    private PopupMenu playlistPopupMenu;

    /**
     * Set by the two import buttons and read only by onPlaylistLoadedSuccessful, which reports
     * nothing while this is null.
     */
    private IptvStatisticsReporter.UploadSource lastUploadSource;

    private boolean isWhiteTheme;
    private boolean tvMode;

    /**
     * A query typed before any adapter or data exists, applied once updateRecyclerView creates the
     * adapter.
     */
    private String searchQuery;

    /**
     * An empty list shows the hint on phones, but the list stays visible on TV, where the add
     * button is hidden. A non-empty list hides the hint and shows the list.
     */
    private final Observer<List<Playlist>> playlistObserver = playlists -> {
        if (binding != null) {
            this.playlists = playlists;
            binding.playlistNoResultTextView.setVisibility(View.GONE);

            binding.loadingMessageTextView.setVisibility(View.GONE);
            binding.playlistHintTextView.setVisibility(this.playlists.size() <= 0 && !tvMode ? View.VISIBLE : View.GONE);

            updateRecyclerView(this.playlists);
            binding.playlistRecyclerView.setVisibility(this.playlists.size() > 0 || tvMode ? View.VISIBLE : View.GONE);
        }
    };

    private final View.OnClickListener onAddPlaylistButtonClicked = v -> showImportDialog();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof OnDragChannels) {
            onDragChannelsInterface = (OnDragChannels) context;
        }

        if (context instanceof PlaylistFragmentInterface) {
            playlistFragmentInterface = (PlaylistFragmentInterface) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = FragmentPlaylistBinding.inflate(inflater, container, false);
        binding.addPlaylistButton.setOnClickListener(onAddPlaylistButtonClicked);

        // The context is cached once here and read throughout, including in callbacks.
        context = getContext();
        // The theme is read before updateTheme so the text colours match it from the first frame.
        isWhiteTheme = TLoader.getTheme(context);
        updateTheme();

        // Passing this makes the fragment the receiver of FTPConverter's reading callbacks.
        ftpConverter = new FTPConverter(context, this);
        tvMode = Utils.isRunOnTV(context);
        binding.addPlaylistButton.setVisibility(tvMode ? View.GONE : View.VISIBLE);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On TV the adapter and RecyclerView are set up at once with an empty list, before any
        // data arrives.
        if (tvMode) {
            updateRecyclerView(new ArrayList<>());
        }

        viewModel = new ViewModelProvider(this).get(PlaylistFragmentViewModel.class);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, in
        // line with binding becoming null.
        viewModel.getPlaylist().observe(getViewLifecycleOwner(), playlistObserver);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1905 comes from the import-from-device button and 1805 from the download-from-URL
        // button. Both request the write and read permissions in that order.
        if (requestCode == 1805 || requestCode == 1905) {
            // Both entries must be granted; if only one result comes back, the error toast is
            // shown.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == grantResults[0]
            ) {
                if (requestCode == 1905) {
                    showImportFromDeviceDialog();
                } else {
                    showDownloadFromUrlDialog();
                }
            } else {
                if (getContext() != null) {
                    Toast.makeText(
                            getContext(),
                            requestCode == 1805 ? R.string.permission_error : R.string.permission_error_device,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme setting may have changed while the fragment was in the background, so it is
        // checked again on every resume.
        checkNeedToUpdateTheme();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change, such as day/night, only matters when the adaptive theme option
        // is on.
        if (context != null && TLoader.getAdaptiveTheme(context)) {
            checkNeedToUpdateTheme();
        }
    }

    /**
     * Rebuilds the colours only when the saved theme differs from the cached one, which avoids
     * needless adapter rebinds.
     */
    private void checkNeedToUpdateTheme() {
        if (context != null) {
            boolean isNewThemeWhite = TLoader.getTheme(context);
            if (isNewThemeWhite != isWhiteTheme) {
                isWhiteTheme = isNewThemeWhite;
                updateTheme();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code used by showImportFromDeviceDialog's file chooser.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            showFromDeviceNamingDialog(data);
        }
    }

    @Override
    public void onDownloadedSuccess(String fileUrl, String name, String time) {
        // Second step of the URL import: the downloaded file is parsed, and the outcome comes back
        // through onReadingError or onPlaylistLoadedSuccessful.
        if (ftpConverter != null) {
            ftpConverter.readFile(fileUrl, name, time);
        }
    }

    @Override
    public void onDownloadError() {
        IptvStatisticsReporter.sendUploaded(IptvStatisticsReporter.Uploaded.FAILURE, IptvStatisticsReporter.UploadSource.EXTERNAL, tvMode);

        // The toast goes through runOnUiThread so this callback can be invoked from a background
        // thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, R.string.playlist_download_error, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void onReadingError() {
        IptvStatisticsReporter.sendUploaded(IptvStatisticsReporter.Uploaded.FAILURE, IptvStatisticsReporter.UploadSource.INTERNAL, tvMode);

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, R.string.playlist_reading_error, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void onPlaylistLoadedSuccessful() {
        if (context != null && this.lastUploadSource != null) {
            boolean wasFirstPlaylistAlreadyUploaded = SettingsManager.isFirstPlaylistWasUploaded(context);
            // For example, the first successful upload ever is reported as SUCCESS_FIRST and sets
            // the saved flag, and every later success is reported as SUCCESS_AGAIN.
            IptvStatisticsReporter.sendUploaded(wasFirstPlaylistAlreadyUploaded ? IptvStatisticsReporter.Uploaded.SUCCESS_AGAIN : IptvStatisticsReporter.Uploaded.SUCCESS_FIRST, this.lastUploadSource, tvMode);

            if (!wasFirstPlaylistAlreadyUploaded) {
                SettingsManager.saveFirstPlaylistWasUploaded(context);
            }
        }
    }

    /**
     * Highlights the row under the drag point. The previously highlighted row gets its theme
     * selector back once the point leaves it, including when the point is over no row.
     */
    public void movedColor(float xAxis, float yAxis, boolean theme) {
        if (binding != null) {
            View newView = binding.playlistRecyclerView.findChildViewUnder(xAxis, yAxis);

            if (viewMem != null) {
                if (viewMem != newView) {
                    viewMem.setBackground(getResources().getDrawable(theme ? R.drawable.selector_bg_default_white
                            : R.drawable.selector_bg_default_dark));
                }
            }
            if (newView != null) {
                newView.setBackground(getResources().getDrawable(R.drawable.bg_default_selected));
                viewMem = newView;
            }
        }
    }

    /**
     * Only restores the background; viewMem still points at that row afterwards.
     */
    public void clearColor(boolean theme) {
        if (viewMem != null) {
            viewMem.setBackgroundResource(
                    theme ? R.drawable.selector_bg_default_white : R.drawable.selector_bg_default_dark
            );
        }
    }

    /**
     * Moves the item from toPos to the adapter position of the row under the point, and does
     * nothing when no row is there.
     */
    public void shuffle(float xAxis, float yAxis, int toPos) {
        if (binding != null) {
            View newView = binding.playlistRecyclerView.findChildViewUnder(xAxis, yAxis);
            if (playlistAdapter != null && newView != null) {
                playlistAdapter.shuffle(
                        toPos,
                        binding.playlistRecyclerView.getChildAdapterPosition(newView)
                );
            }
        }
    }

    /**
     * Throttle flags for downScroll and upperScroll, so a held key or drag at the edge scrolls one
     * item at a time.
     */
    private boolean down_flag = true;
    private boolean up_flag = true;

    /**
     * Scrolls one item past the last visible row, unless that is already the end of the list.
     */
    public void downScroll() {
        if (down_flag) {
            if (binding != null && binding.playlistRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int nextPosition = ((LinearLayoutManager) binding.playlistRecyclerView
                        .getLayoutManager())
                        .findLastVisibleItemPosition() + 1;

                if (nextPosition < playlistAdapter.getItemCount()) {
                    binding.playlistRecyclerView.smoothScrollToPosition(nextPosition);
                }
                down_flag = false;
            }
        }
        // Every call, including ignored ones, posts a reset that sets the flag back to true one
        // second later.
        new Handler().postDelayed(() -> down_flag = true, 1000);
    }

    /**
     * Scrolls to the item just above the first fully visible row; at the top, where that would be
     * -1, it only sets the throttle.
     */
    public void upperScroll() {
        if (up_flag) {
            if (binding != null && binding.playlistRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int nextPosition = ((LinearLayoutManager) binding.playlistRecyclerView
                        .getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition() - 1;
                if (nextPosition >= 0) {
                    binding.playlistRecyclerView.smoothScrollToPosition(nextPosition);
                }
                up_flag = false;
            }
        }
        new Handler().postDelayed(() -> up_flag = true, 1000);
    }

    /**
     * When isEmpty is true the no-result message is hidden; otherwise it is shown with the query
     * inserted into the format string.
     */
    @Override
    public void onSearchResult(boolean isEmpty, String searchQuery) {
        if (this.binding != null) {
            binding.playlistNoResultTextView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

            if (!isEmpty && context != null) {
                binding.playlistNoResultTextView.setText(String.format(context.getResources()
                        .getString(R.string.playlist_no_result_found_title), searchQuery));
            }
        }
    }

    public void filter(String query) {
        // With no data or no adapter, the query is kept for later, and on phones the no-result
        // message and hint are toggled by hand.
        if (playlists == null || playlists.size() <= 0 || playlistAdapter == null) {
            if (!tvMode) {
                this.searchQuery = query;
                // An empty query hides the message, while a non-empty one such as "news" shows it
                // with "news" filled in.
                onSearchResult(query.length() < 1, query);

                if (binding != null) {
                    binding.playlistHintTextView.setVisibility(query.length() < 1 ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            playlistAdapter.filter(query);
        }
    }

    private void showDownloadFromUrlDialog() {
        if (context != null) {
            // The callback runs only after the user enters a URL and name; the download result
            // returns through this fragment's DownloadFileInterface methods.
            new DialogDownload().showDialog(context, isWhiteTheme, (url, name) -> {
                if (viewModel != null) {
                    Toast.makeText(context, R.string.playlist_loading_title, Toast.LENGTH_LONG).show();
                    viewModel.downloadPlaylist(url, name, this);
                }
            });
        }
    }

    private void showImportFromDeviceDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is allowed; the result arrives in onActivityResult with request code 1000.
        intent.setDataAndType(Uri.parse("/"), "*/*");

        startActivityForResult(Intent.createChooser(intent, "Files"), 1000);
    }

    /**
     * The picker result Intent is held by the naming callback and only read once the user confirms
     * a name.
     */
    private void showFromDeviceNamingDialog(Intent data) {
        if (context != null) {
            new DialogNaming().showDialog(context, null, isWhiteTheme, (name -> {
                if (ftpConverter != null) {
                    Toast.makeText(context, R.string.playlist_loading_title, Toast.LENGTH_LONG).show();
                    ftpConverter.readFileFromDevice(context, data, name);
                }
            }));
        }
    }

    private void showImportDialog() {
        IptvStatisticsReporter.sendUploadButtonClicked(tvMode);

        if (context != null) {
            new DialogImportPlaylist().showDialog(context, isWhiteTheme, this);
        }
    }

    /**
     * The adapter is created once and reused, so a recreated view gets the existing adapter.
     * Callers must ensure binding is non-null because this method dereferences it.
     */
    private void updateRecyclerView(List<Playlist> list) {
        if (playlistAdapter == null) {
            playlistAdapter = new PlaylistAdapter(list, tvMode, isWhiteTheme, this, this);

            // Applies a query saved by filter before the adapter existed.
            if (searchQuery != null && searchQuery.length() > 0) {
                playlistAdapter.filter(searchQuery);
            }
        } else {
            playlistAdapter.updatePlaylists(list);
        }

        // The layout manager and adapter are attached only when missing, which also covers a fresh
        // RecyclerView after the view is recreated.
        if (binding.playlistRecyclerView.getLayoutManager() == null) {
            binding.playlistRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        if (binding.playlistRecyclerView.getAdapter() == null) {
            binding.playlistRecyclerView.setAdapter(playlistAdapter);
        }
    }

    /**
     * Black text for the white theme and white text for the dark theme.
     */
    private void updateTheme() {
        if (binding != null) {
            int textColor = isWhiteTheme ? Color.BLACK : Color.WHITE;
            binding.playlistNoResultTextView.setTextColor(textColor);
            binding.playlistHintTextView.setTextColor(textColor);
            binding.loadingMessageTextView.setTextColor(textColor);

            if (playlistAdapter != null) {
                playlistAdapter.updateTheme(isWhiteTheme);
                // Recycled holders were styled with the old theme, so the pool is cleared before
                // rebinding them all.
                binding.playlistRecyclerView.getRecycledViewPool().clear();
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onImportFromDeviceButtonClicked() {
        // The source is recorded before the permission check, so it is already set when the import
        // finishes later.
        this.lastUploadSource = IptvStatisticsReporter.UploadSource.INTERNAL;

        int readPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        readPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Proceeds when both permissions are granted. Otherwise it requests them, unless read is
        // granted and write is denied while the context is not an Activity; in that case nothing
        // happens.
        if (readPermissionStatus == PackageManager.PERMISSION_GRANTED
                && readPermissionStatus == writeStatus) {
            showImportFromDeviceDialog();
        } else if (readPermissionStatus == PackageManager.PERMISSION_DENIED
                || (writeStatus == PackageManager.PERMISSION_DENIED && context instanceof Activity)) {
            // The answer comes back to onRequestPermissionsResult, which opens the device picker
            // on success.
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    1905
            );
        }
    }

    @Override
    public void onDownloadFromUrlButtonClicked() {
        // Same permission logic as the device import, but the answer leads to the URL dialog under
        // code 1805.
        this.lastUploadSource = IptvStatisticsReporter.UploadSource.EXTERNAL;

        int readPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        readPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermissionStatus == PackageManager.PERMISSION_GRANTED
                && readPermissionStatus == writeStatus) {
            showDownloadFromUrlDialog();
        } else if (readPermissionStatus == PackageManager.PERMISSION_DENIED
                || (writeStatus == PackageManager.PERMISSION_DENIED
                && context instanceof Activity)
        ) {
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    1805
            );
        }
    }

    @Override
    public void onItemClicked(Playlist playlist) {
        if (playlistFragmentInterface != null) {
            playlistFragmentInterface.onPlaylistClicked(playlist);
        }
    }

    @Override
    public void onItemLongClicked(Playlist playlist, View view, int pos) {
        // On phones a long press starts a drag handled by the host; on TV, where dragging is not
        // used, it opens the same menu as the more button.
        if (!tvMode) {
            if (onDragChannelsInterface != null) {
                onDragChannelsInterface.setOnStartDrag(view, playlist, view.getHeight(), pos);
            }
        } else {
            onItemMoreButtonClicked(playlist, view);
        }
    }

    @Override
    public void onItemMoreButtonClicked(Playlist playlist, View view) {
        PlaylistPopup playlistPopup = new PlaylistPopup();

        // Any open menu is dismissed first, so only one playlist menu is shown at a time.
        if (playlistPopupMenu != null) {
            playlistPopupMenu.dismiss();
            playlistPopupMenu = null;
        }

        // Whether the playlist has a URL is passed to the popup. Each action changes the Playlist
        // object in place and then saves it through the view model, and the observer refreshes the
        // list.
        playlistPopupMenu = playlistPopup.showMenu(view, isWhiteTheme, playlist.url != null, new PlaylistPopupInterface() {
            @Override
            public void onDeleteButtonClicked() {
                viewModel.deletePlaylist(playlist);
            }

            @Override
            public void onEditUrlButtonClicked() {
                new DialogEdit().showDialog(context, playlist.url, isWhiteTheme, playlistUrl -> {
                    // A null or empty URL leaves the playlist unchanged.
                    if (playlistUrl != null && playlistUrl.length() > 0) {
                        playlist.url = playlistUrl;
                        viewModel.updatePlaylist(playlist);
                    }
                });
            }

            @Override
            public void onRenameButtonClicked() {
                new DialogNaming().showDialog(context, playlist.name, isWhiteTheme, name -> {
                    // The entered name is normalised first; an empty or unchanged result skips the
                    // update.
                    String newName = Util.makeNameCorrect(name);
                    if (!newName.equals(playlist.name) && newName.length() > 0) {
                        playlist.name = newName;
                        viewModel.updatePlaylist(playlist);
                    }
                });
            }
        });
    }

    @Override
    public void onPlaylistAddButtonClicked() {
        showImportDialog();
    }

    @Override
    public void onPlaylistsUpdatedAfterSorting(List<Playlist> playlists) {
        // Saves the order produced by drag sorting in the adapter.
        viewModel.updatePlaylists(playlists);
    }

    public PlaylistAdapter getPlaylistAdapter() {
        return playlistAdapter;
    }
}
