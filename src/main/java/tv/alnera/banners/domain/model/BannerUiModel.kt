/*
 * Declares the text, timing, type and click settings that image and video banners both expose.
 */
package tv.alnera.banners.domain.model

interface BannerUiModel {
    val description: String
    val title: String
    val buttonText: String
    val additionalText: String?
    val showTime: Int?
    val nonSkippable: Int
    val type: BannerType?
    val enableClickOnTheArea: Boolean
}
