/*
 * Describes a full-screen ad slot as an AdsBlock subtype, adding owner, slot type, volume, preroll
 * timing, LG type, replacement channel ids and an optional SCTE-35 UPID. Its hand-written equals
 * and hashCode replace the data-class versions, so blocks that differ only in url, SDK key or
 * playback settings count as duplicates in sets, maps or distinct(). The generated toString, copy
 * and componentN still use every constructor property.
 */
package ru.alnera.ads.models.adsdata

import ru.alnera.ads.enums.LgType

data class FullScreenBlock(
    override val id: String,
    override val url: String,
    override val code: String,
    override val typeSdk: String,
    override val typeIdentity: String,
    override val enableCache: Boolean,
    override val sort: Int,
    override val applovinSdkKey: String?,
    val isSendToMonitoring: Boolean = false,
    val adOwner: AdOwner,
    val slotType: AdsSlotType,
    val volumeLevel: Float,
    val maxPrerollLengthMs: Long? = null,
    val prerollsIntervalMs: Long = 0,
    val lgType: LgType = LgType.LIME,
    val listReplacementChannelIds: List<Int> = emptyList(),
    val scte35Upid: Int? = null
) : AdsBlock(
    id,
    url,
    code,
    typeSdk,
    typeIdentity,
    enableCache,
    sort,
    applovinSdkKey
) {

    // Equality considers only the identifying fields, not url or playback tuning
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a BannerBlock or other AdsBlock with the same id never
        // equals a FullScreenBlock.
        if (other == null || javaClass != other.javaClass) return false
        // Cannot fail here, because the class check above already matched.
        other as FullScreenBlock
        return id == other.id &&
            code == other.code &&
            typeSdk == other.typeSdk &&
            typeIdentity == other.typeIdentity &&
            enableCache == other.enableCache &&
            sort == other.sort &&
            isSendToMonitoring == other.isSendToMonitoring &&
            adOwner == other.adOwner &&
            slotType == other.slotType
    }

    /**
     * Sums the hashes of exactly the fields compared in equals, so equal blocks always hash alike;
     * Int addition wraps silently on overflow.
     */
    override fun hashCode(): Int {
        return id.hashCode() + code.hashCode() + typeSdk.hashCode() +
            typeIdentity.hashCode() + enableCache.hashCode() + sort.hashCode() +
            isSendToMonitoring.hashCode() + adOwner.hashCode() + slotType.hashCode()
    }
}
