/*
 * Constants name the problem-report event and its source and problem keys.
 */
package alnera.ru.ctv.Constants

class ProblemStatistic {
    companion object {

        const val problemEventName = "Сообщить о проблеме"

        const val sourceName       = "источник"
        const val issueName        = "проблема"
    }
}
