/*
 * Holds one image banner as an immutable data class implementing BannerUiModel, with an id plus
 * vertical and horizontal image strings.
 */
package tv.alnera.banners.domain.model

data class InfoImageBanner(
    val id: String,
    override val description: String = "",
    override val title: String = "",
    val imageVertical: String? = null,
    val imageHorizontal: String? = null,
    override val buttonText: String = "",
    override val additionalText: String? = "",
    override val showTime: Int? = 0,
    override val nonSkippable: Int = 0,
    override val type: BannerType? = null,
    val packId: Long? = null,
    val url: String? = null,
    val channelId: Long? = null,
    override val enableClickOnTheArea: Boolean,
) : BannerUiModel
