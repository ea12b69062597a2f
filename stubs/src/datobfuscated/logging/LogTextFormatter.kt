// Stand-in for the P2P SDK's log-text helpers (package datobfuscated.logging), which no registry
// serves: only the members that com.dorsaren calls. Each names the code that logs, from the stack.
package datobfuscated.logging

object LogTextFormatter {
    /** "Class.method" of the code that called the logger. */
    fun callerName(logger: Any): String =
        Throwable().stackTrace.firstOrNull { !it.className.startsWith("datobfuscated.") }
            ?.let { "${it.className.substringAfterLast('.')}.${it.methodName}" }.orEmpty()

    fun prefix(logger: Any): String = callerName(logger)

    fun tag(logger: Any): String = callerName(logger)

    fun concat(vararg parts: Any?): String = parts.joinToString("")

    fun join(vararg parts: Any?): String = parts.joinToString("")
}

fun Any.logPrefix(): String = LogTextFormatter.callerName(this)

fun Any.messagePrefix(): String = LogTextFormatter.callerName(this)
