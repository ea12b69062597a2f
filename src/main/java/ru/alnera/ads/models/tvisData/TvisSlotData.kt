/*
 * Passes channelId, channelName and channelTz, with zero or empty defaults, to AbstractDataSlot
 * and adds no members.
 */
package ru.alnera.ads.models.tvisData

import ru.alnera.ads.models.AbstractDataSlot

internal class TvisSlotData(
    channelId: Int = 0,
    channelName: String = "",
    channelTz: Int = 0
) : AbstractDataSlot(channelId = channelId, channelName = channelName, channelTz = channelTz)
