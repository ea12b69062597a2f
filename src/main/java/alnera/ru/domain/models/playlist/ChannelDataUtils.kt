/*
 * Lookup helpers over channel lists: a composite id-and-timezone key, and first-match linear
 * searches by id, optionally also requiring an equal category.
 */
@file:JvmName("ChannelDataKt")

package alnera.ru.domain.models.playlist

fun ChannelData.getKey(): String {
    return "$id:$streamTimeZone"
}

/**
 * Returns -1 when no channel has the id, whereas findChannelById returns null.
 */
fun List<ChannelData>.findPosition(channelId: String): Int {
    return indexOfFirst { it.id == channelId }
}

fun List<ChannelData>.findChannelById(channelId: String?): ChannelData? {
    return firstOrNull { it.id == channelId }
}

fun List<ChannelData>.findPosition(channelId: String, category: PlaylistCategory): Int {
    return indexOfFirst { it.id == channelId && it.category == category }
}

fun List<ChannelData>.findChannelById(channelId: String, category: PlaylistCategory): ChannelData? {
    return firstOrNull { it.id == channelId && it.category == category }
}
