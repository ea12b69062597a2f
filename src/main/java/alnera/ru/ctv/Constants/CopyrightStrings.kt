/*
 * Russian string constants for statistics on the content-contact entry and the rights-holder
 * screen, with sidebar and settings as sources.
 */
package alnera.ru.ctv.Constants

class CopyrightStrings {
    companion object {
         const val CONTACT_US =  "Связаться о контенте"
         const val SIDEBAR =  "сайдбар"
         const val SETTINGS =  "настройки"
         const val SOURCE =  "источник"
         const val SCREEN =  "Переход на экран для правообладателей"
    }
}
