package com.dorsaren.core.utils

internal class Time {
    /** Wall-clock time in milliseconds. */
    fun now(): Long = System.currentTimeMillis()
}
