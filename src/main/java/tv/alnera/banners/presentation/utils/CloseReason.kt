package tv.alnera.banners.presentation.utils

/**
 * Why a banner closed; value is what the results and callbacks carry.
 */
enum class CloseReason(val value: Int) {
    EndWatch(0),
    Click(1),
    Exit(2),
    LoadingError(3),
    DisplayingError(4),
}
