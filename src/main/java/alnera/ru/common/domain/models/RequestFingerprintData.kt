package alnera.ru.common.domain.models

import com.squareup.moshi.Json

/**
 * The device's fingerprint as the fingerprint service takes it; ip is the address the API sees.
 */
data class RequestFingerprintData(
    @Json(name = "fingerprint")
    val fingerprint: String,
    @Json(name = "device_id")
    val deviceId: String,
    @Json(name = "ip")
    val ip: String = "",
)
