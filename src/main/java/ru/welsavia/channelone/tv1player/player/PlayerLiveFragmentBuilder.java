package ru.welsavia.channelone.tv1player.player;

/**
 * Builds the player fragment for a live channel.
 */
public class PlayerLiveFragmentBuilder extends PlayerFragmentBuilder {

    /**
     * The URL of the remote config that describes the channel.
     */
    public void buildWithRemoteConfig(String remoteConfigUrl) {
        bundle.putString(PlayerFragmentArguments.ARG_REMOTE_CONFIG_URL, remoteConfigUrl);
    }

    /**
     * The viewer's time zone (e.g. "Europe/Moscow"), which picks the orbit. Without one the player
     * asks the time zone API.
     */
    public void setTimezone(String timezone) {
        bundle.putString(PlayerFragmentArguments.ARG_TIMEZONE, timezone);
    }

    /**
     * A layout in place of the default live controls. Its root must be a LiveStreamControlsView
     * with the id live_stream_controls, holding the views that class looks up.
     */
    public void addCustomControlsResource(int controlsResource) {
        bundle.putInt(PlayerFragmentArguments.ARG_RES_LIVE_STREAM_CONTROLS, controlsResource);
    }
}
