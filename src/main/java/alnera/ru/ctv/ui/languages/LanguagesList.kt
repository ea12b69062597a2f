package alnera.ru.ctv.ui.languages

/**
 * The languages the app's texts distinguish, by ISO 639-1 code.
 */
enum class LanguagesList(val isoName: String) {
    RUSSIAN("ru"),
}
