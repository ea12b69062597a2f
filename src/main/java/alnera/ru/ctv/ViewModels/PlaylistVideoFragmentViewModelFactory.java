/*
 * Supplies a ViewModelProvider.Factory that hands the six values it was constructed with to a new
 * PlaylistVideoFragmentViewModel. The provider calls create when no cached instance exists, so
 * these constructor arguments reach the view model only on that first creation.
 */
package alnera.ru.ctv.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import alnera.ru.m3utoolpro.PlaylistCategory;
import alnera.ru.m3utoolpro.PlaylistSort;

public class PlaylistVideoFragmentViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    /**
     * A boxed Long, so a null id can be held and passed on unchanged.
     */
    private final Long playlistId;
    private final PlaylistCategory playlistCategory;
    private final int categoryIndex;
    private final PlaylistSort playlistSort;
    private final int position;

    public PlaylistVideoFragmentViewModelFactory(Application application, Long playlistId, PlaylistCategory playlistCategory,
                                                 int categoryIndex, PlaylistSort playlistSort, int position) {
        this.application = application;
        this.playlistId = playlistId;
        this.playlistCategory = playlistCategory;
        this.categoryIndex = categoryIndex;
        this.playlistSort = playlistSort;
        this.position = position;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Whatever modelClass is requested, this builds the same view model type; the cast is
        // unchecked, so asking for another class only fails with ClassCastException where the
        // caller assigns the result.
        return (T) new PlaylistVideoFragmentViewModel(application, playlistId, playlistCategory, categoryIndex, playlistSort, position);
    }
}
