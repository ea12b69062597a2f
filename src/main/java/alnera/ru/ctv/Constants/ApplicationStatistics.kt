/*
 * Defines compile-time Russian string constants used as event names and as parameter keys and
 * values for app usage statistics. They cover favourites, the sidebar, push, platform, a summary
 * with player type, and watch time with display mode, quality, CDN and time zone details. Further
 * groups cover viewing starts, app rating and channel switching. Values repeat across names, so
 * reported text alone does not show which constant produced it.
 */
package alnera.ru.ctv.Constants

class ApplicationStatistics {
    companion object {
        //Константы для события просмотр любимый (близкий) канал
        const val favourite             = "Избранное" //event
        /**
         * This value matches advertEventNameVideoTypeOnline in the advertising constants, since
         * both hold онлайн.
         */
        const val modePlayer_name        = "режим"
        const val modePlayer_online      = "онлайн"

        //Константы для события Сайдбар
        const val sideBar                   = "Сайдбар" //event
        const val epg_name                  = "общая телепрограмма"
        const val epgProgram_name           = "программа"
        const val favorite_source           = "источник"
        const val search_name               = "поиск"
        const val tv_remote_search_name     = "поиск цифрами"
        /**
         * sideBar_source, favorite_source, viewSource_name and rateAppSource all hold источник, so
         * a report keyed on that text cannot show which feature sent it.
         */
        const val sideBar_source             = "источник"
        const val viewIcons_name            = "просмотр иконки"
        const val viewChannels_name         = "список каналов"
        const val viewArrows_name           = "просмотр стрелки"
        const val viewSource_name           = "источник"
        const val epgProgram_error          = "epg отсутствует"

        //Константы для события просмотр избранное экран
        const val favourite_name            = "избранное"
        const val favourite_screen          = "экран"
        const val last_channel_name         = "последний канал"
        const val channel_popular_name      = "популярный канал"
        const val channelId_name            = "id канала"


        const val profile_type              = "профиль"
        const val profile_type_kids         = "детский"
        const val profile_type_adult        = "взрослый"


        //Для push
        const val push_name                 = "push"

        //платформа
        const val android_name              = "android"
        /**
         * android_name is a prefix of android_tv_name, so a starts-with test on the plain value
         * also matches the TV platform.
         */
        const val android_tv_name           = "android.tv"
        const val platform_name             = "платформа"

        //Для summary
        const val summaryEventName          = "summary"
        const val playerType_name           = "тип плеера"
        const val playerType_extend         = "продвинутый"
        const val playerType_valvoro        = "витрина"
        const val playerType_web            = "вебвью"

        const val watchTimeName                 = "Время просмотра"
        const val watchTime_displayPIP          = "окно"
        /**
         * This holds the same chromecast text as constants in the advertising and player groups.
         */
        const val watchTime_displayCast         = "chromecast"
        const val watchTime_displaySound        = "звук"
        const val watchTime_diaplayVideo        = "видео"
        const val watchTime_displayName         = "отображение"
        /**
         * Yes and no are stored as the Russian words да and нет, so these strings, not boolean
         * values, are what gets passed.
         */
        const val watchTime_Yes                 = "да"
        const val watchTime_No                  = "нет"
        const val watchTime_subscription        = "подписка"
        const val watchTime_quality             = "качество"
        const val watchTime_outCDNName          = "внешний cdn"
        const val watchTime_ourCDNName          = "наш cdn"
        const val watchTime_archiveCDNName      = "архив наш cdn"
        const val watchTime_streamName          = "поток"
        const val watchTime_outPlayerName       = "внешний плеер"
        const val watchTime_outVideoStreamName  = "внешний видеопоток"
        const val watchTime_webviewName         = "вебвью"
        const val watchTime_timezoneStreamName  = "таймзона потока"
        const val watchTime_timezoneUserName    = "таймзона польз"
        const val watchTime_mediaScope          = "медиаскоп"


        const val startWatching                 = "Старт просмотра"
        const val startWatchingWindowInWindow   = "Старт окна-в-окне"
        const val startChromecast               = "Старт Chromecast"

        const val rateApp       = "Оценить приложение"
        const val rateAppSource = "источник"
        const val rateAppGrade  = "оценка"

        const val moveOnChannel = "Переход на канал"
    }
}
