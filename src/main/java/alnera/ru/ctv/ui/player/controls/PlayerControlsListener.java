/*
 * Callback interface for player control actions such as pausing, casting, seeking, screen modes
 * and locking; every method returns nothing except getMiniCastButton.
 */
package alnera.ru.ctv.ui.player.controls;

import androidx.mediarouter.app.MediaRouteButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerControlsListener {
    void onCastReady();

    void showReport();

    void onFavouriteClicked();

    /**
     * May return null, so callers must handle a missing cast button.
     */
    @Nullable
    MediaRouteButton getMiniCastButton();

    void onFullScreenButtonClicked();

    void onCropClicked();

    void onlySound();

    void showEpg();

    void showQuality();

    void continuePlay();

    void onArchiveSeek(int value);

    /**
     * The Kotlin function lets the implementation hand a Boolean back to the caller instead of
     * returning a value.
     */
    void onPauseClicked(@NotNull Function1<? super Boolean, Unit> listener);

    void startPictureInPicture();

    void onLockProcedure(boolean isLocked);

    void onCastStop();

    void onPrevClicked();

    void unMuteLastChannel();

    void switchSubtitles();

    void onNextClicked();

    void onBackClicked();
}
