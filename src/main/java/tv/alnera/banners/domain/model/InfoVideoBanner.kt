/*
 * Mirrors the image banner field for field but carries vertical and horizontal video strings;
 * equality and copy come from the data class.
 */
package tv.alnera.banners.domain.model

data class InfoVideoBanner(
    val id: String,
    override val description: String = "",
    override val title: String = "",
    val videoVertical: String? = null,
    val videoHorizontal: String? = null,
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
