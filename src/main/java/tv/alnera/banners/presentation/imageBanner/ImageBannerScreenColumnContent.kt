/*
 * Holds the image-banner settings given at construction and renders them inside a column scope
 * through SomeKindOfContentUi. Each composition registers a handler that swallows system back
 * presses. Image load-error reports are discarded, so the close callback is the only outward path
 * this wrapper passes on.
 */
package tv.alnera.banners.presentation.imageBanner

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import tv.alnera.banners.domain.model.InfoImageBanner
import tv.alnera.banners.presentation.ui.FormFactor
import tv.alnera.banners.presentation.utils.CloseReason

class ImageBannerScreenColumnContent(
    private val banner: InfoImageBanner,
    private val onClose: (CloseReason) -> Unit,
    private val formFactor: FormFactor,
    private val animatedProgress: Float,
    private val remainingSeconds: Int,
    private val orientation: Int
) {
    @Composable
    fun ColumnScope.Content() {
        // This handler is always enabled and has an empty body, so it consumes the back press and
        // back does not dismiss the banner while this content is composed.
        BackHandler(true) {}
        // The empty reportLoadError lambda means an image load failure on this screen is not
        // reported anywhere.
        SomeKindOfContentUi(
            banner = banner,
            onClose = onClose,
            formFactor = formFactor,
            animatedProgress = animatedProgress,
            remainingSeconds = remainingSeconds,
            reportLoadError = {},
            orientation = orientation
        )
    }
}
