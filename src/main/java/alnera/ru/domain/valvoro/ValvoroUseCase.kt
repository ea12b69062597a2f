package alnera.ru.domain.valvoro

/**
 * The partner's requests of the main screen; MainViewModel holds it for the screens of its host,
 * and nothing in this tree asks it for anything.
 */
class ValvoroUseCase
