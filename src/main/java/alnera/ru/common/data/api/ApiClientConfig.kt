package alnera.ru.common.data.api

import java.util.Locale

/**
 * What every request of the newer API carries: timeouts in seconds, the headers (ApiClient's
 * getHeaderMap), the app's name, the device id and the locale.
 */
class ApiClientConfig(
    val timeout: Int,
    val callTimeout: Int,
    val headersMap: Map<String, String>,
    val appName: String = "",
    val deviceId: String = "",
    val locale: () -> String = { Locale.getDefault().language },
)
