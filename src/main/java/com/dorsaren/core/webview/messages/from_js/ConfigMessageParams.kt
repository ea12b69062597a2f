/*
 * Wraps a SparseIntArray of configs as MessageParams; the companion Factory parses one from a
 * BufferedSource with the adapter Moshi supplies for this class.
 */
package com.dorsaren.core.webview.messages.from_js

import android.util.SparseIntArray

import com.squareup.moshi.Moshi

import okio.BufferedSource

internal data class ConfigMessageParams(
  val configs: SparseIntArray
) : MessageParams {
  companion object Factory : MessageParamsFactory<ConfigMessageParams> {
    override fun create(moshi: Moshi, source: BufferedSource): ConfigMessageParams? {
      return moshi.adapter(ConfigMessageParams::class.java).fromJson(source)
    }
  }
}
