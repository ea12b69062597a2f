/*
 * Holds native-side settings from a config message sent by the page; the fields are volatile so
 * other threads see the latest values, and only update changes them.
 */
package com.dorsaren.core.webview

import com.dorsaren.core.OkHttpProvider
import com.dorsaren.core.webview.messages.from_js.ConfigMessageParams

/**
 *
 * Class represents settings of the native side received from remote config
 *
 */
internal class RemoteConfig {

  @Volatile
  var canRequestSegments: Boolean = true
    private set

  @Volatile
  var readTimeout: Long = 0
    private set

  @Volatile
  var useProgressiveRead: Boolean = false
    private set

  fun update(params: ConfigMessageParams) {
    val config = params.configs
    // Segment requests stay allowed while the value is below 1, which includes the 0 fallback
    // passed in.
    canRequestSegments = config.get(BYPASS_CONFIG_INDEX, 0) < 1
    readTimeout = config.get(
      READ_TIMEOUT_INDEX,
      0
    ).toLong()
    // Each update also pushes the new timeout to the shared OkHttp provider.
    OkHttpProvider.INSTANCE.setReadTimeout(readTimeout)
    useProgressiveRead = config.get(PROGRESSIVE_READ, 0) == 1
  }

  internal companion object {
    private const val BYPASS_CONFIG_INDEX = 0x62
    private const val READ_TIMEOUT_INDEX = 0x64
    private const val PROGRESSIVE_READ = 0x66

    val supportConfigs
      get() = setOf(
        BYPASS_CONFIG_INDEX,
        READ_TIMEOUT_INDEX,
        PROGRESSIVE_READ
      )
  }
}
