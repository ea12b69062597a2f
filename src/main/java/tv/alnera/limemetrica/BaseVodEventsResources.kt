/*
 * Holds compile-time string labels for VOD metric events, covering filters, categories, search,
 * display, casting and watch timing. Most values are Russian text, inlined wherever they are used.
 */
package tv.alnera.limemetrica

object BaseVodEventsResources {

    const val filterName = "фильтр"
    const val categoryName= "категория"
    const val contentProvider = "поставщик контента"
    const val searchName = "поиск"
    const val videoName = "видео"
    const val displayTypeName = "отображение"
    /**
     * Same text as BasePurchaseEventsResources.windowName.
     */
    const val windowName = "окно"

    const val chromecastName = "chromecast"
    const val shelfName = "полка"
    const val pushName = "push"

    const val subscriptionScreenName = "экран подписки"

    const val startWatchingVodName = "Старт просмотра VOD"
    const val timeWatchingVodName = "Время просмотра VOD"

    const val moveToContentName = "Переход на контент"

}
