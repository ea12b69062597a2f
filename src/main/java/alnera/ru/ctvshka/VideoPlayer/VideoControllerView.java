/*
 * A FrameLayout that keeps a PlayerView and can inflate the video_controller layout into rootView;
 * onFinishInflate hands that view to initControllerView only once it has been created.
 */
package alnera.ru.ctvshka.VideoPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import alnera.ru.ctvshka.R;

public class VideoControllerView extends FrameLayout {
    private Context context;
    private View rootView;

    private PlayerView playerView;

    public VideoControllerView(Context context, PlayerView playerView) {
        super(context);

        this.context = context;
        this.playerView = playerView;
    }

    private View createControllerView() {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; inflating with a null
        // parent leaves the view unattached and drops its root layout parameters.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        rootView = layoutInflater.inflate(R.layout.video_controller, null);

        return rootView;
    }

    private void initControllerView(View view) {

    }

    @Override
    protected void onFinishInflate() {
        if (rootView != null) {
            initControllerView(rootView);
        }

        super.onFinishInflate();
    }


}
