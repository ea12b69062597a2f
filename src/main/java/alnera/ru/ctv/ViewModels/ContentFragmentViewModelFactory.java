package alnera.ru.ctv.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds ContentFragmentViewModel with the application and playlist id, which a no-argument
 * factory could not pass.
 */
public class ContentFragmentViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final Long playlistId;

    public ContentFragmentViewModelFactory(
            @NonNull Application application,
            Long playlistId) {
        this.application = application;
        this.playlistId = playlistId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ContentFragmentViewModel(application, playlistId);
    }
}
