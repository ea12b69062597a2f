/*
 * Holds two string constants for a viewing-start delay and its start-time name.
 */
package alnera.ru.ctv.Constants

class StartWatchDelayStatistic {

    companion object {
        const val delayName = "Задержка старта просмотра"
        const val timeName = "время старта"
    }
}
