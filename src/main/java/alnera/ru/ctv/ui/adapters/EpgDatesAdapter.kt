/*
 * Lists guide days as selectable labels; tapping one moves the single highlighted position and
 * reports the day to onDateClick. The selection is a plain index kept in the adapter, and
 * updateEpgList diffs in a new list of days.
 */
package alnera.ru.ctv.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import alnera.ru.common.models.epg.EpgDayTypeData
import alnera.ru.ctv.R
import alnera.ru.ctv.ui.adapters.utils.diffutils.EpgDatesDiffUtil

class EpgDatesAdapter(
    private var items: List<EpgDayTypeData>,
    private val onDateClick: ((EpgDayTypeData) -> Unit),
) : RecyclerView.Adapter<EpgDatesAdapter.DateViewHolder>() {

    /**
     * Index of the highlighted day; 0 highlights the first, and replacing the list leaves it
     * unchanged.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int = items.size

    fun updateEpgList(epgData: List<EpgDayTypeData>) {
        val diffResult = DiffUtil.calculateDiff(EpgDatesDiffUtil(items, epgData))
        this.items = epgData
        diffResult.dispatchUpdatesTo(this)
    }

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateText = itemView.findViewById<TextView>(R.id.dateText)

        fun bind(item: EpgDayTypeData, position: Int) {
            dateText.text = item.day.dayTitle
            dateText.isSelected = (position == selectedPosition)
            dateText.setOnClickListener {
                // Both the old and new positions are redrawn so the old label loses its selected
                // state and the new one gains it; tapping the already selected day redraws it
                // twice.
                val previousPosition = selectedPosition
                selectedPosition = position
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)
                onDateClick.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        return DateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.epg_item_date, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        holder.bind(items[position], position)
    }
}
