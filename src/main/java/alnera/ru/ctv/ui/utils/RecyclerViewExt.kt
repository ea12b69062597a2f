package alnera.ru.ctv.ui.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls so that the item at position stands in the middle of the list (or as near as the list's
 * ends allow).
 */
fun RecyclerView.scrollToPositionOnCenter(position: Int) {
    val manager = layoutManager as? LinearLayoutManager ?: return scrollToPosition(position)
    post {
        val itemSize = findViewHolderForAdapterPosition(position)?.itemView?.let {
            if (manager.orientation == RecyclerView.HORIZONTAL) it.width else it.height
        } ?: 0
        val size = if (manager.orientation == RecyclerView.HORIZONTAL) width else height
        manager.scrollToPositionWithOffset(position, (size - itemSize) / 2)
    }
}
