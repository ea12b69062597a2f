/*
 * Describes one billing pack for display and purchase: identity, texts and images, price and promo
 * terms, included channel ids and VOD services, and optional purchase data.
 */
package alnera.ru.common.domain.models.billing

/**
 * copy() is shallow, so a copied instance shares the channelsId and vodServices lists with the
 * original.
 */
data class PackData(
    val packId: Long,
    val identifier: String,
    val packName: String,
    val description: String,
    val duration: String,
    var packFullDescription: String,
    val image: String,
    val pageImage: String?,
    val price: String,
    val packType: PackType,
    val adult: Boolean,
    val isPaid: Boolean = false,
    val channelsId: MutableList<Long>,
    val vodServices: MutableList<Int>,
    val vodContentCount: Int,
    var promoDays: Int,
    val promoButtonText: String,
    val promoAvailable: Boolean,
    val promoPrice: String?,
    val promoDescription: String,
    val purchaseData: PurchaseData?,
    val advantages: List<PackAdvantagesData>,
    val shortPromoText: String,
    val textUnderButton: String,
    val targetAction: String,
    val targetActionTokenAdjust: String,
)
