/*
 * Models channel drag-and-drop as a sealed set of events, so a when over them must handle each
 * case; the data classes carry the channel involved and, on entry, its adapter position.
 */
package alnera.ru.ctv.ui.adapters

import alnera.ru.domain.models.playlist.ChannelData

internal sealed interface DragAndDropEvent {
    data class Start(val draggedChannel: ChannelData) : DragAndDropEvent
    object End : DragAndDropEvent
    data class Swap(val toChannel: ChannelData) : DragAndDropEvent
    data class OnChannelEntry(val toChannel: ChannelData, val adapterPosition: Int) : DragAndDropEvent
    object OnChannelExit : DragAndDropEvent
    data class Delete(val channel: ChannelData) : DragAndDropEvent
}
