package alnera.ru.ctv.ConfigurationApp.Advertasing

/**
 * Per its comment, isAdsEnable is the top-level ad check and isImaEnabled is the IMA one. This
 * object does not combine them with the per-network flags below.
 */
object AdvertasingConfiguration {

    /**Основная проверка стоит ли в конфигурации какая-либо реклама или нет*/
    const val isAdsEnable = true

    //Yandex Ads settings

    /**Enable Yandex banner**/
    const val isYandexBannerEnable = false


    //Google Ads Settings

    /**Enable Google banner**/
    const val isGoogleBannerEnable = true

    /**Enable Google interstitial ads**/
    const val isGoogleInterstitialEnable = true

    /**Enable AdFox interstitial ads**/
    const val isAdFoxInterstitialEnable = true

    //IMA Ads Settings

    /**Основная проверка стоит ли в конфигурации включения IMA реклама или нет*/
    const val isImaEnabled = true

    /**Блокировка кнопкни назад, если проигрывается реклама**/
    const val isBackButtonBlockIfAdsIsShowing = false

    /**Midroll include in ima ads**/
    const val isMidrollEnabled: Boolean = false

    //My Target ads setting

    /**Enable MyTarget instream ads**/
    const val isMyTargetInstreamEnabled = true

    const val isTargetAdsEndble = true

    /**Enable AdFox video ads**/
    const val isAdFoxVideoEnable = true
}
