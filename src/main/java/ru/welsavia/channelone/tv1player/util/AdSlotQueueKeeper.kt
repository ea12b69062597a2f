package ru.welsavia.channelone.tv1player.util

import java.util.PriorityQueue
import java.util.Queue
import ru.welsavia.channelone.tv1player.entities.AdSlot

/**
 * The mid-roll slots announced by the stream, earliest first. A live playlist announces a slot on
 * every refresh, so a slot already queued or played is not queued again.
 */
object AdSlotQueueKeeper {

    val midRollQueue: Queue<AdSlot> = PriorityQueue(compareBy<AdSlot> { it.startTime })
    private val playedSlots = HashSet<AdSlot>()

    fun addMidRollSlot(slot: AdSlot) {
        if (slot !in playedSlots && slot !in midRollQueue) {
            midRollQueue.add(slot)
        }
    }

    fun addAdSlotToPlayed(slot: AdSlot) {
        playedSlots.add(slot)
    }
}
