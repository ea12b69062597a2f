/*
 * Copies optional values from a Bundle onto a PlayerConfiguration. Each method does nothing for a
 * null bundle, and each missing key falls back to a default: not a TV, the module's own control
 * layouts, close the activity when negative, no timezone, and a black background.
 */
package ru.welsavia.channelone.tv1player.player;

import android.graphics.Color;
import android.os.Bundle;

import ru.welsavia.channelone.tv1player.R;

final class ConfigurationMapper {

    static void initDeviceType(Bundle args, PlayerConfiguration configuration) {
        if (args != null) {
            configuration.isTv(args.getBoolean("arg_is_tv", false));
        }
    }

    static void initPlayerControls(Bundle args, PlayerConfiguration configuration) {
        if (args != null) {
            configuration.setResLiveStreamControls(args.getInt("arg_res_live_stream_controls", R.layout.layout_live_stream_controls));
            configuration.setResVodVideoControls(args.getInt("arg_res_vod_controls", R.layout.layout_vod_video_controls));
            configuration.setResAdControls(args.getInt("arg_res_ad_controls", R.layout.layout_ad_controls));
        }
    }

    static void initOptionalPlayerBehaviour(Bundle args, PlayerConfiguration configuration) {
        if (args != null) {
            configuration.setCloseActivityWhenNegative(args.getBoolean("arg_close_activity_when_negative", true));
            // A missing key sets the timezone to null rather than leaving the earlier value.
            configuration.setClientSelectedTimezone(args.getString("arg_timezone", null));
            configuration.setBackgroundColor(args.getInt("arg_background_color", Color.BLACK));
        }
    }
}
