/*
 * Base fragment that turns a Channel into the stream URL for the chosen player and holds the host
 * callback interface. Subclasses read playerInterface and is_sound_mode, while the player type is
 * asked of LogicSelectionPlayer on each call.
 */
package alnera.ru.ctvshka.VideoPlayer.Player;

import androidx.fragment.app.Fragment;

import alnera.ru.datachannels.Channel;

import org.json.JSONObject;

public class FragmentVideoBase extends Fragment {
    protected PlayerInterface playerInterface;
    protected boolean is_sound_mode = false;
    protected PlayerType playerType;

    protected FragmentVideoBase() {}

    /**
     * The player type is resolved before the null check, so getPlayerType receives the channel
     * even when it is null. A null channel yields an empty string, and a type with no branch here
     * throws IllegalArgumentException.
     */
    protected String getHlsVideo(Channel channel){
        PlayerType playerType = getPlayerType(channel);

        if (channel != null){
            if (playerType == PlayerType.ExoPlayer){
                // In sound mode the channel's sound URL is used instead of the regular one.
                if(is_sound_mode) return channel.getUrl_sound();
                else return channel.getUrl();
            }
            else if(playerType == PlayerType.ValvoroPlayer){
               return channel.getForeignPlayer().getUrl();
            }
            else{
                throw new IllegalArgumentException("Нет определена логика для этого типа плеера");
            }
        }
        else{
            return "";
        }
    }

    protected PlayerType getPlayerType(Channel channel){
        return new LogicSelectionPlayer().getPlayerTypeBy(channel, getContext());
    }

    public interface PlayerInterface{
        void sendReportOnChannel(Channel channel);

        void needToFullScreen();

        void onMaximizeWindow();

        void openAdInterstitial(Channel channel);

        void changeBrigness(boolean is_full_screen);

        void onCompletePlaying();

        void checkDoubleScreen();

        void onUpdatedResponse(JSONObject response);

        void onPlayerReady(Channel channel);

        void onBackPressPlayer();
    }

    /**
     * playerInterface stays null until this is called.
     */
    public void setPlayerInterface(PlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }
}
