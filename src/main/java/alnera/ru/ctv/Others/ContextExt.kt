package alnera.ru.ctv.Others

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import alnera.ru.domain.utils.SingleEvent

/** A screen of at least 600 dp on its shorter side. */
fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

/** Opens url in whatever app shows web pages; nothing happens when there is none. */
fun Context.openLink(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

/** Hands each event's value to block once, while owner is active. */
fun <T> LiveData<SingleEvent<T>>.observeAsEvent(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner) { event -> event?.get()?.let(block) }
}
