package alnera.ru.domain.nsk

/**
 * The NSK features of the main screen; MainViewModel holds it for the screens of its host, and
 * nothing in this tree asks it for anything.
 */
class NskUseCase
