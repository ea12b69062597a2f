package tv.alnera.banners.presentation.videoBanner

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/**
 * The video banner's previews: phone portrait, phone landscape and TV.
 */
@Preview(device = Devices.PIXEL_2, showBackground = true)
@Preview(device = "spec:width=891dp,height=411dp", showBackground = true, uiMode = Configuration.UI_MODE_TYPE_NORMAL)
@Preview(device = Devices.TV_1080p, showBackground = true)
annotation class AppPreview
