/*
 * Collects the keys under which values are put into and read from Android Bundles; the writer and
 * the reader must use the same constant for a value to arrive.
 */
package alnera.ru.ctvshka.Values;

public class Values {

    public final static String VOLUME_LEVEL_BUNDLE = "VOLUME";

    public final static String CHANNEL_KEY_BUNDLE = "channel";
    public final static String CHANNELS_KEY_BUNDLE = "channels_items";
    public final static String CHANNEL_POSTITION_KEY_BUNDLE = "position";
    public final static String CHANNEL_LIST_KEY_BUNDLE = "channel_list";
    public final static String CHANNEL_LIST_FAVOURITE_KEY_BUNDLE = "is_favourite";
    public final static String IS_TV_MODE_KEY_BUNDLE = "is_tv_mode";
    public final static String IS_POSTROLL_BUNDLE = "is_postroll";
    public static final String BLOCK_NAME_BUNDLE = "BLOCK_NAME";


}
