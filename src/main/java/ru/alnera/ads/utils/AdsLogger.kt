package ru.alnera.ads.utils

import android.util.Log

/**
 * The ad library's log: each call goes to logcat under the given tag.
 */
object AdsLogger {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
