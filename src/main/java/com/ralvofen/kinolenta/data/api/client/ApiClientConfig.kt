package com.ralvofen.kinolenta.data.api.client

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.ralvofen.kinolenta.di.AppConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject

/** What every request tells about the client: the device, the app and the language. */
class ApiClientConfig @Inject constructor(
    @ApplicationContext context: Context,
    appConfig: AppConfig,
) {
    @SuppressLint("HardwareIds")
    val deviceId: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    val appName: String = appConfig.appName

    fun locale(): String = Locale.getDefault().language
}
