/*
 * Bundle key names that PlayerFragmentBuilder writes into the fragment's arguments, so a key
 * changed here changes both what is written and where it is stored.
 */
package ru.welsavia.channelone.tv1player.player;

class PlayerFragmentArguments {
    static final String ARG_REMOTE_CONFIG_URL = "arg_remote_config_url";
    static final String ARG_PANEL_PLAY_LIST = "arg_panel_video_play_list";
    static final String ARG_TIMEZONE = "arg_timezone";
    static final String ARG_RES_LIVE_STREAM_CONTROLS = "arg_res_live_stream_controls";
    static final String ARG_RES_VOD_CONTROLS = "arg_res_vod_controls";
    static final String ARG_RES_AD_CONTROLS = "arg_res_ad_controls";
    /**
     * The builder writes this key from setCloseFragmentWhenExitPressed, even though the key's name
     * speaks of an activity.
     */
    static final String ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE = "arg_close_activity_when_negative";
    static final String ARG_IS_TV = "arg_is_tv";
    static final String ARG_BACKGROUND_COLOR = "arg_background_color";
}
