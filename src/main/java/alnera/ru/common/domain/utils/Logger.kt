/*
 * Forwards debug and error messages to Android's Log under the given tag.
 */
package alnera.ru.common.domain.utils

import android.util.Log

object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
