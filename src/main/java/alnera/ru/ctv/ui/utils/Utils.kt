/*
 * Small helpers: a delayed runnable bound to a lifecycle scope, and mappers that turn device
 * configuration, gender and an ATV flag into the strings defined below.
 */
package alnera.ru.ctv.ui.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import alnera.ru.common.models.enums.UserGender

/**
 * Runs block after time milliseconds in the owner's lifecycleScope, so it is dropped if that owner
 * is destroyed first. A new call cancels any block that is still waiting.
 */
fun LifecycleOwner.delayWithLifecycle(
    time: Long,
    block: Runnable
) {
    delayJob?.cancel()
    delayJob = lifecycleScope.launch {
        delay(time)
        block.run()
    }
}

/**
 * One job is shared by every caller of delayWithLifecycle, so only the latest scheduled block can
 * be pending across all owners.
 */
private var delayJob: Job? = null

private const val USER_GENDER_MALE = "male"
private const val USER_GENDER_FEMALE = "female"

private const val DEVICE_TYPE_MOBILE = "mobile"
private const val DEVICE_TYPE_TABLET = "tablet"
private const val DEVICE_TYPE_TV = "tv"
private const val PLATFORM_ANDROID = "android"
private const val PLATFORM_ATV = "ATV"

fun getDeviceType(context: Context): String {
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    val screenLayout = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

    // TV mode is checked first, so a television with a large layout still reports "tv". Otherwise
    // large or xlarge screens count as tablet.
    return when {
        uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION -> DEVICE_TYPE_TV
        screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE -> DEVICE_TYPE_TABLET
        else -> DEVICE_TYPE_MOBILE
    }
}

fun enumToStringGender(gender: UserGender?): String? {
    // A null gender, or any value other than MALE and FEMALE, yields null.
    return when (gender) {
        UserGender.MALE -> USER_GENDER_MALE
        UserGender.FEMALE -> USER_GENDER_FEMALE
        else -> null
    }
}

fun getPlatform(isAtv: Boolean): String {
    return if (isAtv) PLATFORM_ATV else PLATFORM_ANDROID
}
