package alnera.ru.common.domain.utils

import java.net.URI

/**
 * The host of this URL, or the text itself when it is no URL with a host.
 */
fun String.getHost(): String = runCatching { URI(this).host }.getOrNull() ?: this
