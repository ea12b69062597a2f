/*
 * Holds a Unix socket path and an idle connection timeout, defaulting to 45 seconds.
 */
package io.ktor.server.cio

public class UnixSocketServerSettings(public val socketPath: String, public val connectionIdleTimeoutSeconds: Long = 45)
