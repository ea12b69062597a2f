package com.dorsaren.core.webview

import okio.BufferedSource

/**
 * The constructor is private, so only classes nested inside this one can extend it.
 */
abstract class RawJsMessage private constructor(
  val requestId: String
) {
  abstract fun toParamsSource(): BufferedSource
}
