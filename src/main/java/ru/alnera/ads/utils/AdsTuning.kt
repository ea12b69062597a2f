package ru.alnera.ads.utils

/**
 * The ad library's settings that the host app sets and the mappers read.
 */
object AdsTuning {

    /** The app runs on a TV: only the TV SDKs are offered. */
    var tvMode: Boolean = false

    fun isTvMode(): Boolean = tvMode
}
