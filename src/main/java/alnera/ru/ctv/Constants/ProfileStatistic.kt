/*
 * Defines Russian-language string constants in a companion object, so they can be read without an
 * instance. They form one group headed by profileEventName, each followed by related names and
 * values.
 */
package alnera.ru.ctv.Constants

class ProfileStatistic {

    companion object {
        const val profileEventName = "Профиль"

        const val purchaiseEventName = "подписка"
        const val removeAdsName = "отключить рекламу"

        const val videoQualityName = "качество"

        const val vpn = "VPN"

        const val saveTraffic = "экономия трафика"
        const val allow = "разрешить"
        const val disallow = "запретить"
        const val isLocationAllow = "доступ к местоположению"

        const val channelsDisplayMode = "отображение каналов"
        const val channelsDisplayModeSquare = "плитка"
        const val channelsDisplayModeLine = "список"

        const val userTimeZone = "таймзона пользователя"

        /**
         * These three strings match the displayFavorites constants in SettingsStatistic, but they
         * are separate declarations, so changing one set leaves the other unchanged.
         */
        const val displayFavoritesEventName = "отображение избранных каналов"
        const val displayFavoritesSection = "раздел"
        const val displayFavoritesFilter = "фильтр"

        const val profileAdult = "взрослый"
        const val profileKids = "детский"
    }
}
