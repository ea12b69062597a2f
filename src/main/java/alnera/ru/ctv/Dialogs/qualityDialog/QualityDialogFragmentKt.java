/*
 * Holds six string key constants for the quality dialog. Only the request key and the click
 * position are public; the other four are private, so only code inside this class can use them.
 */
package alnera.ru.ctv.Dialogs.qualityDialog;

import org.jetbrains.annotations.NotNull;

public final class QualityDialogFragmentKt {
    @NotNull
    public static final String QUALITY_REQUEST_KEY = "quality_request_key";
    @NotNull
    public static final String QUALITY_CLICK_POSITION = "quality_click_position";
    @NotNull
    private static final String IS_ARCHIVE = "is_archive";
    @NotNull
    private static final String QUALITY_ARRAY = "quality_array";
    @NotNull
    private static final String QUALITY_CHANNEL_ID = "quality_channel_id";
    @NotNull
    private static final String QUALITY_POSITION = "quality_position";
}
