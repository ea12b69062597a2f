package alnera.ru.ctv.ui.adapters.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same margin of spaceSize dp on every side of every item.
 */
class UniformMarginItemDecoration(private val spaceSize: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (spaceSize * view.resources.displayMetrics.density).toInt()
        outRect.set(space, space, space, space)
    }
}
