package alnera.ru.domain.utils

import android.util.Log

/**
 * The app's log: debug, info and error lines under a tag.
 */
object LogD {
    @JvmStatic
    fun d(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String, message: String?) {
        Log.i(tag, message.toString())
    }

    @JvmStatic
    fun e(tag: String, message: String?) {
        Log.e(tag, message.toString())
    }
}
