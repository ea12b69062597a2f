/*
 * Base fragment that holds the host's callback interface and a sound-mode flag, and works out
 * which stream URL to play for a channel. getHlsVideo asks LogicSelectionPlayer for a player type,
 * then picks a URL from the channel according to that type, the sound-mode flag and the CDN
 * settings. Types other than ExoPlayer and ValvoroPlayer are rejected with an exception.
 */
package alnera.ru.ctv.VideoPlayer.Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import alnera.ru.ctv.VideoPlayer.Players.LogicSelectionPlayer;
import alnera.ru.ctv.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.SettingsManager;

import org.json.JSONObject;

public class VideoFragmentBase extends Fragment {

    protected PlayerInterface playerInterface;
    protected boolean is_sound_mode = false;
    protected PlayerType playerType;

    /**
     * Callbacks the fragment uses to reach its host; playerInterface stays null until
     * setPlayerInterface is called.
     */
    public interface PlayerInterface{
        void sendReportOnChannel(Channel channel);
        void downloadCdnInfoFromChannelSwitch();
        void changeVideo(String url);
        void onUpdatedResponse(JSONObject jsonObject);
        void onMaximizeWindow();
        void onBackPressPlayer();
        void openAdInterstitial(Channel channel);
        void forceCloseCast();
        void updateCastFunction(Channel channel);
        void initializationCastFunction(Channel channel);
        void needToFullScreen();
        void onCompletePlaying();
        void onPlayerReady(Channel channel);
        void changeBrigness(boolean isIncrease);
    }

    public void setPlayerInterface(PlayerInterface playerInterface){
        this.playerInterface = playerInterface;
    }


    /**
     * True when either the CDN trigger setting or the user CDN setting is on.
     */
    protected boolean isCDNFlag(Context context) {
        return  SettingsManager.Player.getUseCDNTrigger(context) || SettingsManager.Player.getUserCdn(context);
    }

    /**
     * A new selector is built on each call, and getContext() is null while the fragment is
     * detached.
     */
    protected PlayerType getPlayerType(Channel channel){
        return new LogicSelectionPlayer().getPlayerTypeBy(channel, getContext(), is_sound_mode);
    }

    protected String getHlsVideo(Context context, Channel channel){
        PlayerType playerType = getPlayerType(channel);

        if (playerType == PlayerType.ExoPlayer){

            // Without a context the settings cannot be read, so the plain URL is returned even in
            // sound mode, and it may be null here.
            if (context == null){
                return channel.getUrl();
            }
            // Sound mode wins over CDN, and CDN is used only when the flag is on and the CDN
            // string is non-empty; with the flag on and an empty CDN string, the plain URL is
            // used.
            if (is_sound_mode) {
                return channel.getUrl_sound();
            } else if (isCDNFlag(context)
                    && channel.getCdn() != null && channel.getCdn().length() > 0) {
                return channel.getCdn();
            } else {
                if (channel.getUrl() != null){
                    return channel.getUrl();
                } else {
                    // A missing plain URL throws instead of returning null.
                    throw  new NullPointerException("hls videoUri is null");
                }
            }

        } else if (playerType == PlayerType.ValvoroPlayer){
            // getForeignPlayer() must be non-null for this branch.
            return channel.getForeignPlayer().getUrl();

        } else {
            throw new IllegalArgumentException("Нет определена логика для этого типа плеера");

        }

    }

}
