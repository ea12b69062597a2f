/*
 * Holds one billing pack's catalogue, pricing and promo data; as a data class, equality, hashing
 * and copy use every constructor field.
 */
package alnera.ru.common.data.database.entities.billing

/**
 * Only price is mutable, and only pageImage and promoPrice may be null.
 */
data class PackEntity(
    val packId: Long,
    val identifier: String,
    val packName: String,
    val description: String,
    val image: String,
    val pageImage: String?,
    val duration: String,
    var price: String,
    val packType: Int,
    val adult: Boolean,
    val channels: String,
    val vodServices: String,
    val vodContentCount: Int,
    val archived: Boolean,
    val packFullDescription: String,
    val isPaid: Boolean,
    val promoButtonText: String,
    val promoPeriod: Int,
    val promoAvailable: Boolean,
    val promoPrice: String?,
    val promoDescription: String,
    val shortPromoText: String,
    val textUnderButton: String,
    val sort: Int,
    val targetAction: String,
    val targetActionTokenAdjust: String
)
