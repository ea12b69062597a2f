/*
 * Holds one teleport settings entry parsed from JSON by Moshi, with each property mapped to a
 * snake_case key.
 */
package alnera.ru.domain.models.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses the declared defaults for absent keys. For example, with no keys
 * present, RAM limits stay at 4096 MB on mobile and 2048 MB on TV, max SDK at 32, and the error
 * TTL at 168 hours.
 */
@JsonClass(generateAdapter = true)
data class TeleportData(
    @Json(name = "id")
    var id: Long = 0L,
    @Json(name = "teleport_enabled")
    var teleportEnabled : Boolean = false,
    @Json(name = "keys")
    var keys : Map<String, String> = emptyMap(),
    @Json(name = "low_device_fallback_enabled")
    var lowDeviceFallbackEnabled : Boolean = true,
    @Json(name = "low_device_max_ram_mb_mobile")
    var lowDeviceMaxRamMbMobile : Int = 4096,
    @Json(name = "low_device_max_ram_mb_tv")
    var lowDeviceMaxRamMbTv : Int = 2048,
    @Json(name = "low_device_max_sdk")
    var lowDeviceMaxSdk : Int = 32,
    @Json(name = "error_fallback_enabled")
    var errorFallbackEnabled : Boolean = true,
    @Json(name = "error_fallback_ttl_hours")
    var errorFallbackTtlHours : Int = 168,
    @Json(name = "only_download_enabled")
    var onlyDownloadEnabled : Boolean = false,
)
