/*
 * Lists the places from which a purchase can start. Each constant carries a fixed Russian label in
 * value, so reports use that label rather than the constant's name.
 */
package tv.alnera.limemetrica.base

enum class BuyPurchasePlace(val value: String) {
    Kinolenta("лента"),
    SubscriptionsList("список подписок"),
    Subscription("подписка"),
    Channel("канал"),
    ChannelDemo("демо"),
    VodCard("карточка VOD"),
    Banner("баннер"),
    Push("пуш"),
    AdsBlock("рекламный блок"),
    Menu("боковое меню"),
    DialogShowAds("диалог причины показа"),
    PickQuality("выбор качества"),
    Search("поиск"),
    PromoCode("промокод"),
    Shelf("полка"),
    VodPlayer("плеер VOD"),
    SecondOffer("второй оффер")
}
