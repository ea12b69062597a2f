package alnera.ru.common.ui.base

/**
 * The state a BaseViewModel holds.
 */
interface ViewModelState
