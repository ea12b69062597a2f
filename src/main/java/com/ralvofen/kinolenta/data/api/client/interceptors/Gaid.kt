package com.ralvofen.kinolenta.data.api.client.interceptors

import android.content.Context
import com.ralvofen.kinolenta.ads.GaidManager

/** The advertising id for the X-Advertisement-ID header ("" when the device gives none). */
suspend fun fetchGaid(context: Context): String = GaidManager.getGAID(context)
