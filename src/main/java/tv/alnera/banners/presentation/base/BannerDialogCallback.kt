/*
 * Notifies a listener when a banner dialog shows and when it closes, with an integer reason.
 */
package tv.alnera.banners.presentation.base

interface BannerDialogCallback {
    fun onShow()
    fun onClose(closeReason: Int)
}
