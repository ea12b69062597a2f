/*
 * Defines Russian-language string constants in a companion object, so they can be read without an
 * instance. They are headed by settingsEventName and pair names such as gender or age with their
 * value strings.
 */
package alnera.ru.ctv.Constants

class SettingsStatistic {

    companion object {

        const val settingsEventName = "Настройки"

        const val openLastChannelEventName = "включение последнего телеканала"
        const val openLastChannelSoundEventName = "выключение звука последнего телеканала"
        const val timerSleepEventName = "таймер сна"
        const val saveQualityEventName = "запоминать качество"
        const val saveTrafficEventName = "экономия трафика"
        const val updatePlaylistEventName = "обновить плейлист"

        const val socDemEventName = "соц.дем"
        const val userGenderEventName = "пол"
        const val userGenderEventMale = "мужской"
        const val userGenderEventFemale = "женский"
        /**
         * The age values are fixed text labels that cover consecutive brackets from under 18 to 65
         * and older; nothing in this code computes a bracket from an age.
         */
        const val userAgeEventName = "возраст"
        const val userAgeEventValueTo18 = "до 18"
        const val userAgeEventValueFrom18To24 = "от 18 до 24"
        const val userAgeEventValueFrom25To34 = "от 25 до 34"
        const val userAgeEventValueFrom35To44 = "от 35 до 44"
        const val userAgeEventValueFrom45To54 = "от 45 до 54"
        const val userAgeEventValueFrom55To64 = "от 55 до 64"
        const val userAgeEventValueFrom65 = "65 и старше"

        /**
         * These have the same text as ProfileStatistic's displayFavorites constants.
         */
        const val displayFavoritesEventName = "отображение избранных каналов"
        const val displayFavoritesSection = "раздел"
        const val displayFavoritesFilter = "фильтр"

        const val highStabilityEventName = "повышенная стабильность"
    }
}
