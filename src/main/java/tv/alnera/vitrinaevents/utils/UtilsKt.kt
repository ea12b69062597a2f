/*
 * Top-level helpers that gather device details and values that analytics events can carry: a
 * persisted per-install random id, the system Android ID, a coarse device class, the local UTC
 * offset, a product label, a random hex id and a seconds timestamp. Only getUid keeps state, in
 * private shared preferences.
 */
package tv.alnera.vitrinaevents.utils

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import java.util.Random
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

private const val SHARED_PREF = "shared_pref"
private const val UID = "uid_for_valvoroTv"

private const val PRODUCT_TYPE_ANDROID = "app_android"
private const val PRODUCT_TYPE_ANDROID_TV = "app_androidtv"

internal fun getUid(context: Context): String {
    val pref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
    // The first call stores a random UUID and later calls return that same value.
    return if (pref.contains(UID)) {
        pref.getString(UID, null).toString()
    } else {
        val uid = UUID.randomUUID().toString()
        pref.edit().putString(UID, uid).apply()
        uid
    }
}

@SuppressLint("HardwareIds")
internal fun getDeviceId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

internal fun getDeviceType(context: Context): String {
    val manager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    // Television UI mode is checked first; otherwise a large or xlarge screen size counts as
    // tablet.
    val type = when {
        (manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) -> "tv"
        ((context.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) -> "tablet"
        else -> "mobile"
    }
    return type
}

internal fun getClientTimeZoneOffset(): Int {
    // Includes daylight saving at the current moment; for example, UTC+3 gives 10800.
    return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
}

internal fun getProduct(isTv: Boolean) = if (isTv) PRODUCT_TYPE_ANDROID_TV else PRODUCT_TYPE_ANDROID

/**
 * Unpadded hex of a signed random long, so its length varies; negative values give 16 digits.
 */
internal fun createSid(): String = java.lang.Long.toHexString(Random().nextLong())

/**
 * Truncates milliseconds to whole epoch seconds.
 */
internal fun getEventTimeStamp(): Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
