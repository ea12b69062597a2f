/*
 * Binds one channel row (icon and name) and then shows that channel's current programme title and
 * preview by observing an EPG flow taken from the view model. observeEpg destroys any previous
 * flow before creating, initialising and observing a new one; updateEpg asks the current flow to
 * refresh; unBindHolder destroys the flow and detaches this holder. The holder itself is the
 * observer, registered with observeForever, so it keeps getting updates until unBindHolder removes
 * it. onChanged fills the title and preview only for a loaded entry and otherwise resets both.
 */
package alnera.ru.ctv.Adapters.IconAdapters.Kids;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;

import io.reactivex.disposables.CompositeDisposable;

import alnera.ru.ctv.Adapters.IconAdapters.Parent.BaseHolder;
import alnera.ru.ctv.Others.GlideManager;
import alnera.ru.ctv.R;
import alnera.ru.ctv.ViewModels.VideoViewModel;
import alnera.ru.domain.epg.EpgUseCase;
import alnera.ru.domain.models.epg.CurrentEpg;
import alnera.ru.common.domain.models.epg.EpgData;
import alnera.ru.domain.models.epg.EpgState;
import alnera.ru.domain.models.playlist.ChannelData;

public class KidsHolder extends BaseHolder implements Observer<CurrentEpg> {

    public ImageView imageView_preview;
    public TextView textView_programName;
    public TextView textView_channelName;
    @Nullable
    private EpgUseCase.EpgFlow epgFlow = null;
    private CompositeDisposable epgFlowDisposable = new CompositeDisposable();

    public KidsHolder(VideoViewModel videoViewModel, View view) {
        super(videoViewModel, view);
        imageView_preview = view.findViewById(R.id.imageView_preview);
        imageView_preview.setDrawingCacheEnabled(false);
        textView_programName = view.findViewById(R.id.textView_programName);
        textView_channelName = view.findViewById(R.id.textView_channelName);
    }

    protected void onBindHolder(Context context, ChannelData channelModel) {

        // Falls back to a bundled drawable when the channel has no image; both branches are cast
        // to Object so a single load overload accepts either.
        Glide.with(context)
                .load(channelModel.getImage() != null ? (Object) channelModel.getImage() : (Object) R.drawable.update_icon)
                .into(channelIcon);

        // Clears any preview left by the channel this recycled view showed before, so the old
        // picture is gone until onChanged loads the new one.
        Glide.with(imageView_preview).clear(imageView_preview);

        textView_channelName.setText(channelModel.getRuName());
    }

    /**
     * Called by the adapter when the view is recycled: destroys the flow and unregisters this
     * holder from its LiveData.
     */
    protected void unBindHolder() {
        removeObserveEpg();
        if (epgFlow != null) {
            epgFlow.get().removeObserver(this);
        }
    }

    public void observeEpg(ChannelData channelData) {
        removeObserveEpg();
        createObserver(channelData);
    }

    private void createObserver(ChannelData channelData) {
        epgFlowDisposable.clear();
        // Each call takes a fresh flow for the given channel; init must run before observing so
        // the LiveData is ready.
        epgFlow = videoViewModel.getEpgFlow(channelData);
        epgFlow.init();
        // observeForever has no lifecycle owner, so the registration lasts until removeObserver in
        // unBindHolder.
        epgFlow.get().observeForever(this);
    }

    protected void updateEpg() {
        if (epgFlow != null) {
            epgFlow.update();
        }
    }

    private void removeObserveEpg() {
        if (epgFlow != null) {
            epgFlow.destroy();
        }
    }

    @Override
    public void onChanged(@Nullable CurrentEpg currentEpg) {
        // Only the LOADED state with a non-null current entry shows data; any other state, or a
        // missing entry, clears the title and shows the default preview.
        if (currentEpg.getCurrentEpg() != null && currentEpg.getState() == EpgState.LOADED) {
            EpgData epgData = currentEpg.getCurrentEpg();
            textView_programName.setText(epgData.getTitle());
            if (epgData.getEpgPreview() != null) {
                try {
                    Glide.with(imageView_preview.getContext())
                            .load(GlideManager.getGlideUrl(imageView_preview.getContext().getApplicationContext(), epgData.getEpgPreview().replace("http://", "https://")))
                            .error(R.drawable.preview_default)
                            .into(imageView_preview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                loadDefaultPreview();
            }
        } else {
            textView_programName.setText("");
            loadDefaultPreview();
        }
    }

    private void loadDefaultPreview() {
        try {
            Glide.with(imageView_preview.getContext())
                    .load(R.drawable.preview_default)
                    .into(imageView_preview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
