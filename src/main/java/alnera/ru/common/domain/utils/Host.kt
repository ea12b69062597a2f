package alnera.ru.common.domain.utils

import java.net.URI

/**
 * The host of this URL, or the text itself when it is no URL with a host.
 */
fun String.getHost(): String = runCatching { URI(this).host }.getOrNull() ?: this

/** The host of url (see String.getHost). */
@JvmName("hostOf")
fun getHost(url: String): String = url.getHost()

/** Looks up host's address off the calling thread and hands it to onIp ("" when it does not resolve). */
fun getDomainIp(host: String, onIp: (String) -> Unit) {
    Thread { onIp(domainIp(host)) }.start()
}

/** Host's address, looked up on the calling thread ("" when it does not resolve). */
fun domainIp(host: String): String = runCatching { java.net.InetAddress.getByName(host).hostAddress }.getOrNull().orEmpty()
