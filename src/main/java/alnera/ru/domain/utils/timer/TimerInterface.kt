package alnera.ru.domain.utils.timer

/**
 * Called on each tick of a running timer.
 */
interface TimerInterface {
    fun onTick()
}
