/*
 * Declares purchase and subscription events: purchase results, disabling, restoring and viewing
 * subscriptions, and partner or STB payments. None of these methods has a body, so every concrete
 * BaseMetrica must implement all of them. Most parameters are nullable, so an event can still be
 * reported when some details are unknown. Of the STB methods, only subscriptionFailureResult
 * accepts a null isAuthorized.
 */
package tv.alnera.limemetrica.base

import androidx.annotation.Keep

@Keep
interface BasePurchaseEvents {
    /**
     * Every parameter defaults to null, so a caller names only the details it has, as in
     * buyPurchaseSuccess(market = m, id = "42"), which leaves the other five null.
     */
    @Keep
    fun buyPurchaseSuccess(
        place: BuyPurchasePlace? = null,
        typeSubscription: TypeSubscription? = null,
        market: Market? = null,
        name: String? = null,
        id: String? = null,
        bannerName: String? = null,
        paymentMethod: PaymentMethod? = null
    )

    /**
     * The error defaults to null, so this can be called with no argument at all.
     */
    @Keep
    fun buyPurchaseError(error: PurchaseState? = null)

    //todo добавить методам описание
    @Keep
    fun subscriptionDisable(
        subsDisableSource: SubsDisableSource?,
        typeSubscription: TypeSubscription?,
        subId: String?,
        subName: String?,
        error: String?
    )

    @Keep
    fun windowAboutEndedSubs(name: String?, id: String?, error: String?)

    @Keep
    fun restoreSubSuccess(name: String?, id: String?, restoreSubsPlace: RestoreSubsPlace?)

    @Keep
    fun restoreSubError(error: String?, restoreSubsPlace: RestoreSubsPlace?)

    /**
     * This is the only member here that returns a value, and its String is non-null, so every
     * implementation must supply one.
     */
    @Keep
    fun getPlatform(): String

    //Событие просмотра подписки
    @Keep
    fun subscriptionViewing(
        contentName: String?,
        contentId: String?,
        place: BuyPurchasePlace?,
        typeSubscription: TypeSubscription?,
        subscriptionName: String?,
        subscriptionId: String?,
        bannerName: String?
    )

    //Событие при оплате способа
    @Keep
    fun buyPartnerSubs(
        targetAction: String?,
        packName: String?,
        packId: String?,
        isPromoPrice: Boolean
    )

    //Событие появления страницы с оплатой способом STB
    @Keep
    fun subscriptionViewStb(
        place: BuyPurchaseStbPlace?,
        isAuthorized: Boolean,
        subName: String?,
        subId: String?,
        channelName: String?,
        channelId: String?
    )

    //Причина ошибки оплаты STB
    @Keep
    fun subscriptionFailureResult(
        place: BuyPurchaseStbPlace?,
        subName: String?,
        subId: String?,
        error: PurchaseStbState?,
        channelName: String?,
        channelId: String?,
        isAuthorized: Boolean?
    )

    //успешная оплата способом STB
    @Keep
    fun subscriptionSuccessResult(
        place: BuyPurchaseStbPlace?,
        isAuthorized: Boolean,
        subName: String?,
        subId: String?,
        channelName: String?,
        channelId: String?
    )
}
