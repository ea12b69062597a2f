/*
 * Declares the billing contract: looking up packs by id or list of ids, purchased and available
 * subscriptions, pack advantages, promo codes, restoring and disabling subscriptions, purchase
 * status and a redirect URL. Many queries return flows of DataState, and the pack-type and
 * availability checks suspend. getBuyFlow emits DataState of ByPackResponseData, and
 * setPurchaseStatus takes a value of that same type.
 */
package alnera.ru.common.domain.repositories

import android.content.pm.PackageManager
import kotlinx.coroutines.flow.Flow
import alnera.ru.common.di.PackInfoProvider
import alnera.ru.common.domain.models.billing.ByPackResponseData
import alnera.ru.common.domain.models.billing.BySubData
import alnera.ru.common.domain.models.billing.PackAdvantagesData
import alnera.ru.common.domain.models.billing.PackData
import alnera.ru.common.domain.models.billing.PaymentMethods
import alnera.ru.common.domain.models.billing.PromoCodeData
import alnera.ru.common.domain.models.billing.PurchaseData
import alnera.ru.common.domain.utils.DataState
import org.json.JSONArray

/**
 * Also extends PackInfoProvider, so implementations must supply that interface's members as well.
 */
interface BillingRepository : PackInfoProvider {
    val purchaseData: Flow<List<PurchaseData>>
    fun getPurchasedSubsPacks(): Flow<DataState<List<PackData>>>
    fun restoreSub(id: Long): Flow<DataState<Boolean>>
    fun isHavePaidPacks(): Flow<Boolean>
    val availableBilling: List<PaymentMethods>
    val buyPackForApiRequest: Flow<Map<String, JSONArray>>
    fun stopCheckingPurchase()
    fun setPurchaseStatus(byPackResponseData: DataState<ByPackResponseData>)
    fun getPackById(packId: Long): Flow<DataState<PackData>>
    fun getPackByIds(ids: List<Long>): Flow<DataState<List<PackData>>>
    /**
     * adjustAnalyticsToken defaults to null, and the caller must pass updatePlaylist as a callback
     * with no arguments.
     */
    fun getBuyFlow(adjustAnalyticsToken: String? = null, updatePlaylist: () -> Unit): Flow<DataState<ByPackResponseData>>
    fun getPackAdvantages(packId: Long): Flow<DataState<List<PackAdvantagesData>>>
    fun getActivePromoCodes(): Flow<DataState<PromoCodeData>>
    fun activatePromoCode(promoCode: String): Flow<DataState<PromoCodeData>>
    fun disableSub(packId: Long): Flow<DataState<Boolean>>
    suspend fun getPackTypesForPurchasedSubs(): List<Int>
    fun checkPurchasedVod(serviceId: Int): Flow<Boolean>
    suspend fun checkAvailablePack(): Boolean
    fun getSubsPack(): Flow<DataState<List<PackData>>>
    fun getTopPurchaseSubsIdForChannel(channelId: Long) : Flow<DataState<PackData>>
    fun getTopPurchaseSubsIdForVod(serviceId: Int, excludedPackId: Long): Flow<DataState<PackData>>
    /**
     * isForcedLoad defaults to false, so a call with no arguments asks for a load that is not
     * forced.
     */
    suspend fun forcedLoadSubs(isForcedLoad: Boolean = false)
    fun getRedirectUrl(): String
    fun setRedirectUrl(url: String)
    /**
     * Needs a PackageManager from the caller, so it has to be called where an Android context is
     * available.
     */
    fun validateBilling(packageManager: PackageManager)
    fun buySubs(buySubData: BySubData)
}
