/*
 * Reads the default Locale on each call and returns its language name and code, e.g. "English" and
 * "en" for an English device.
 */
package alnera.ru.common.domain.usecases.language

import alnera.ru.common.models.LanguageData
import java.util.Locale
import javax.inject.Inject

/**
 * The language the app speaks: the device's.
 */
class LanguageUseCase @Inject constructor() {
    fun getLanguage(): LanguageData {
        val locale = Locale.getDefault()
        return LanguageData(locale.displayLanguage, locale.language)
    }
}
