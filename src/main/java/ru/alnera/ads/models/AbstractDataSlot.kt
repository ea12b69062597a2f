/*
 * Holds a channel's mutable id, name and timezone offset, defaulting to zero and empty.
 */
package ru.alnera.ads.models

abstract class AbstractDataSlot(
    var channelId: Int = 0,
    var channelName: String = "",
    var channelTz: Int = 0
)
