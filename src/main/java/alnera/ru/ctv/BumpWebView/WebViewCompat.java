package alnera.ru.ctv.BumpWebView;

import android.content.Context;
import android.media.MediaPlayer;
import android.webkit.WebView;

import java.io.IOException;

import alnera.ru.ctv.Others.CtvWebViewClient;
import alnera.ru.datachannels.AdsBeat;
import alnera.ru.mathlibrary.SettingsManager;

/**
 * WebView that shows the ad beat (bump) of a channel: the page from the beat's link, with the
 * beat's sound link as its music. The beat comes from the stored client settings ("ads_beat",
 * falling back on "ads_beat_global").
 */
public class WebViewCompat extends WebView implements WebViewInterface {

    private String link;
    private String linkSound;
    private MediaPlayer mediaPlayer;

    public WebViewCompat(Context context) {
        super(context);
    }

    /**
     * Picks the beat of the channel, or the default one when the channel has none. A disabled or
     * missing beat leaves nothing to load or play.
     */
    public void loadDataBeat(Context context, String channelId) {
        link = null;
        linkSound = null;
        AdsBeat adsBeat = SettingsManager.DataLoadAds.loadDataAdsBeat(context);
        if (adsBeat == null) {
            return;
        }
        AdsBeat.AdsBeatChannel beat = null;
        if (adsBeat.getAdsBeatsChannelList() != null) {
            beat = adsBeat.getAdsBeatsChannelList().get(channelId);
        }
        if (beat == null) {
            beat = adsBeat.getDefaultAdsBeat();
        }
        if (beat != null && beat.getEnabled()) {
            link = beat.getLink();
            linkSound = beat.getLink_sound();
        }
    }

    /**
     * Loads the beat page the way a web channel is opened: JavaScript on, links kept in this view,
     * black background.
     */
    public void loadBump() {
        if (link == null) {
            return;
        }
        setWebViewClient(new CtvWebViewClient());
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(0xFF000000);
        loadUrl(link);
    }

    @Override
    public void playMusic() {
        stopMusic();
        if (linkSound == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(linkSound);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopMusic();
        }
    }

    @Override
    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
