/*
 * Chooses the controls implementation for the player and returns it as the shared PlayerControls
 * type. Non-DEFAULT profiles always get KidsMobilePlayerControls. DEFAULT profiles get TV controls
 * on TV devices, and otherwise full-screen or mini mobile controls depending on isFullScreen.
 */
package alnera.ru.ctv.ui.player.controls

import android.view.ViewGroup

import alnera.ru.common.usecases.epg.CurrentEpgUseCase
import alnera.ru.domain.ProfileType

object PlayerControlsFactory {

    /**
     * isAvailableTvPlayer reaches only the TV variant. Each mobile variant gets isBufferAvailable
     * as its third argument, and for MiniMobilePlayerControls that is the isTvAvailable parameter.
     */
    @JvmStatic
    fun create(
        container: ViewGroup,
        currentEpgUseCase: CurrentEpgUseCase,
        isTvDevice: Boolean,
        profileType: ProfileType,
        isFullScreen: Boolean,
        isAvailableTvPlayer: Boolean,
        isBufferAvailable: Boolean,
        isPauseButtonPressed: Boolean
    ): PlayerControls {
        return if (profileType == ProfileType.DEFAULT) {
            if (isTvDevice) {
                TVPlayerControls(
                    container,
                    currentEpgUseCase,
                    isAvailableTvPlayer,
                    isBufferAvailable,
                    isPauseButtonPressed
                )
            } else {
                if (isFullScreen) {
                    MobilePlayerControls(
                        container,
                        currentEpgUseCase,
                        isBufferAvailable,
                        isPauseButtonPressed
                    )
                } else {
                    // For example, a DEFAULT profile on a phone with isFullScreen false ends here.
                    MiniMobilePlayerControls(
                        container,
                        currentEpgUseCase,
                        isBufferAvailable,
                        isPauseButtonPressed
                    )
                }
            }
        } else {
            KidsMobilePlayerControls(
                container,
                currentEpgUseCase,
                isBufferAvailable,
                isPauseButtonPressed
            )
        }
    }

}
