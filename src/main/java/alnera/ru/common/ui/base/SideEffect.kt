package alnera.ru.common.ui.base

/**
 * An effect as BaseViewModel sends it: each emission is a new instance, so equal effects in a row
 * still reach the collector.
 */
class SideEffect<T>(val value: T)
