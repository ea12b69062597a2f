package alnera.ru.common.ui.base

/**
 * A one-off effect a BaseViewModel sends (navigation, a message).
 */
interface ViewModelSideEffect
