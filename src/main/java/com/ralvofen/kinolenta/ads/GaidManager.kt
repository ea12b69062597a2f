package com.ralvofen.kinolenta.ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's advertising id, asked once; "" where there is none (no Play services, opted out). */
object GaidManager {
    @Volatile
    private var gaid: String? = null

    suspend fun getGAID(context: Context): String = gaid ?: withContext(Dispatchers.IO) {
        val info = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext) }.getOrNull()
        (if (info == null || info.isLimitAdTrackingEnabled) "" else info.id.orEmpty()).also { gaid = it }
    }
}
