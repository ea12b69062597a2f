/*
 * Pairs a mutable PropertySlotEvent with the inherited channel fields, which it forwards unchanged
 * to AbstractDataSlot, plus a read-only monitoring flag.
 */
package ru.alnera.ads.models

import ru.alnera.ads.events.typeslot.PropertySlotEvent

class DataSlot(
    var propertySlotEvent: PropertySlotEvent,
    channelId: Int = 0,
    channelName: String = "",
    channelTz: Int = 0,
    val isSendToMonitoring: Boolean = false
) : AbstractDataSlot(
    channelId,
    channelName,
    channelTz
)
