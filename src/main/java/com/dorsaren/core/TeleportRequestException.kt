package com.dorsaren.core

/**
 * A request that Teleport could not answer; the cause, when there is one, tells why.
 */
class TeleportRequestException(message: String, cause: Throwable? = null) : Exception(message, cause)
