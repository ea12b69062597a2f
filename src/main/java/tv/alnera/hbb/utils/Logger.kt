/*
 * Writes debug messages to the Android log under tag hbb.
 */
package tv.alnera.hbb.utils

import android.util.Log

object Logger {

    fun log(message: String) {
        Log.d("hbb", message)
    }
}
