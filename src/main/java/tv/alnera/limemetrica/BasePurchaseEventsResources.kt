/*
 * Holds the compile-time string labels used when reporting purchase and subscription metric
 * events: payment methods, markets, results, dialogs, screens and parameter names. Most values are
 * Russian-language text; some, such as the market names, are English. Because const vals are
 * inlined at each use site, changing a value requires recompiling every caller. A consumer that
 * matches on the text treats equal values as the same label.
 */
package tv.alnera.limemetrica

object BasePurchaseEventsResources {

    /**
     * Same text as errorDisplayed, so the two cannot be told apart by value.
     */
    const val basePurchaseEventsResourcesError = "ошибка"

    const val SBPName = "сбп"
    const val BankCardName = "карта"
    const val SperPayName = "sber pay"
    const val subscription = "подписка"

    const val resultName = "результат"
    const val successName = "успех"
    const val failureName = "провал"

    const val openDialogPurchaseIcon = "иконка подписки"
    const val openDialogPurchaseDialog = "диалог причины показа"

    const val userProfile = "профиль пользователя"
    const val kinolenta = "лента"
    /**
     * English text among mostly Russian labels, like the market names below.
     */
    const val removeAds: String = "disable ads"

    const val qrErrorName = "ошибка загрузки QR-кода"

    const val huaweiMarket = "app gallery"
    const val googleMarket = "google play"
    const val yooMoneyMarket = "yoomoney"
    const val subscriptionName = "subscription"

    const val statusBilling = "статус"
    const val billingError = "ошибка billing"

    /**
     * Same value as BaseVodEventsResources.subscriptionScreenName.
     */
    const val screenSubs = "экран подписки"
    const val subscriptionDisableName = "Отмена подписки"
    const val subscribedAlreadyName = "подписка уже оформлена"
    const val subscribingName = "Оформление подписки"

    const val subsEndedWindowName = "Окно об окончании подписки"

    const val promoSubscriptionName = "промо"
    const val anotherSubscriptionName = "канал доступен в другой подписке"
    const val discountSubscriptionName = "скидка"
    const val fullPriceSubscriptionName = "полная цена"


    /**
     * Differs from viewingSubscriptionName only in the case of its first letter.
     */
    const val viewSubscriptionName = "просмотр подписки"
    const val viewingSubscriptionName = "Просмотр подписки"
    const val typeSubscriptionName = "тип подписки"

    const val displayName = "показ"
    const val errorDisplayed = "ошибка"
    const val successDisplayed = "успешно"

    const val marketName = "маркет"
    const val typeError = "тип ошибки"

    const val secondOffer = "второй оффер"
    const val idPurchase = "идентификатор подписки"

    const val userMenu = "боковое меню"
    const val vodPlayer = "плеер VOD"
    const val vodCard = "карточка VOD"

    const val paymentFailed = "оплата не прошла"

    const val buyName = "покупка"
    const val buyPurchase = "Покупка подписки"

    const val skuUnavailable = "подписка отстутствует"
    const val variableSku = "наличие подписки"

    const val pickQuality = "выбор качества"

    const val restoreSub = "Восстановить подписку"

    const val showDialogCauseAds = "Открытие диалога причин показа рекламы"
    const val timeoutDialog = "таймаут"
    const val dialogCauseAds = "диалог причин показа рекламы"
    const val causeDialogClose = "причина закрытия"
    const val closeDialog = "закрыть"

    const val userWhereDid = "откуда пришел"

    const val adsBlock = "рекламный блок"
    /**
     * Same value as BaseVodEventsResources.windowName.
     */
    const val windowName = "окно"
    const val subscriptionsList = "список подписок"

}
