/*
 * Base fragment that picks the stream URL for a channel and keeps the callback interface through
 * which a host receives player events. getHlsVideo first asks LogicSelectionPlayer for the player
 * type, then chooses among the channel's sound, CDN and main URLs using the is_sound_mode field
 * and two stored settings.
 */
package alnera.ru.ctvshka.VideoPlayer.Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import alnera.ru.ctvshka.VideoPlayer.Players.LogicSelectionPlayer;
import alnera.ru.ctvshka.VideoPlayer.Players.Strategy.PlayerType;
import alnera.ru.datachannels.Channel;
import alnera.ru.mathlibrary.SettingsManager;

import org.json.JSONObject;

public class VideoFragmentBase extends Fragment {
    protected PlayerInterface playerInterface;
    protected boolean is_sound_mode = false;
    protected PlayerType playerType;

    protected String getHlsVideo(Context context, Channel currentChannel) {
        String videoUri = null;
        // LogicSelectionPlayer returns ExoPlayer for every channel, so this check passes; any
        // other type would stop here with IllegalArgumentException.
        boolean haveSonyPlugin = getPlayerType(currentChannel) != PlayerType.ExoPlayer;
        if (haveSonyPlugin) {
            throw new IllegalArgumentException("Нет определена логика для этого типа плеера");
        }

        // Priority order: sound URL in sound mode, then the CDN URL when either CDN setting is on
        // and the channel has one, then the main URL. For example, with sound mode off, the user
        // CDN setting on and a null CDN URL, the main URL is used.
        if (context != null) {
            if (is_sound_mode) {
                videoUri = currentChannel.getUrl_sound();
            } else if (isCDNFlag(context) && currentChannel.getCdn() != null) {
                videoUri = currentChannel.getCdn();
            } else {
                videoUri = currentChannel.getUrl();
                if (videoUri == null) {
                    throw new NullPointerException("hls videoUri is null");
                }
            }
        } else {
            // Without a context the settings cannot be read, so the main URL is returned directly
            // and may be null, unlike the branch above.
            videoUri = currentChannel.getUrl();
        }

        return videoUri;
    }

    protected PlayerType getPlayerType(Channel channel) {
         LogicSelectionPlayer logicSelectionPlayer = new LogicSelectionPlayer();
         PlayerType type = logicSelectionPlayer.getPlayerTypeBy(channel, getContext(), is_sound_mode);

         return type;
    }

    protected boolean isCDNFlag(Context context) {
        boolean cdn = SettingsManager.Player.getUseCDNTrigger(context);
        boolean userCdnFlag = SettingsManager.Player.getUserCdn(context);

        return cdn || userCdnFlag;
    }

    public void setPlayerInterface(PlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }

    public interface PlayerInterface {
        void onCompletePlaying();
        void onBackPressPlayer();
        void onPlayerReady(Channel channel);
        void changeBrigness(boolean state);
        void needToFullScreen();
        void updateCastFunction(Channel channel);
        void initializationCastFunction(Channel channel);
        void forceCloseCast();
        void onMaximizeWindow();
        void onUpdatedResponse(JSONObject responce);
        void downloadCdnInfoFromChannelSwitch();
        void sendReportOnChannel(Channel channel);
    }
}
