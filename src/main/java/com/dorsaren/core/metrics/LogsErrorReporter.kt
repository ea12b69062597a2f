/*
 * Supplies an error reporter whose two overloads, with or without a throwable, have empty bodies.
 */
package com.dorsaren.core.metrics

// Discards all reported errors.
internal object LogsErrorReporter : ErrorReporter {
    override fun reportError(errorGroup: String, message: String) {
    }

    override fun reportError(errorGroup: String, message: String, throwable: Throwable) {
    }
}
