package alnera.ru.ctv.VideoPlayer.Utils

import android.os.Handler
import android.os.Looper

import alnera.ru.domain.utils.timer.TimerInterface

/**
 * Ticks once a minute on the main thread from run() until stop(), so the programme on air can be
 * marked again.
 */
class EpgTimer(private val timerInterface: TimerInterface) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            timerInterface.onTick()
            handler.postDelayed(this, TICK_MS)
        }
    }

    /** Starts ticking; a running timer starts over. */
    fun run() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, TICK_MS)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    private companion object {
        const val TICK_MS = 60_000L
    }
}
