package alnera.ru.ctv.ConfigurationApp

/**
 * Compile-time switches: const vals are inlined where they are used, so a change takes effect only
 * after the callers are recompiled.
 */
object ConfigurationApp {

    /**Show buffering circle**/
    const val isEnableBufferingCircle = false

    /**Enable vertical grid in channel list**/
    const val isVerticalGridEnabled = false

    const val isCustomKeyboardUsed = true

    const val isToolbarEnabled = true

    //Menu Settings

    /**Set a favourite channels tab in main menu**/
    const val isFavouriteTabEnabled = false

    /**Set a cast button**/
    const val isCastEnable = false

    const val windowInWindodEnabled = false

    /**Allow screen rotation**/
    const val isScreenRotationAllowed = true

    //iOS and purchase settings

    /**Is the iOS version available**/
    const val isIosAvailable = false
    const val sku_month = "sku_month_ctvshka"
    const val sku_three_month = "sku_three_month_ctvshka"
    const val sku_half_year = "sku_half_year_ctvshka"
    const val yandexIdentificator = "YOUR_YANDEX_APP_KEY"
    const val iosAppStoreLink = ""
}
