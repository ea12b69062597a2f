package alnera.ru.ctv.ui.adapters.utils.diffutils

import androidx.recyclerview.widget.DiffUtil

import alnera.ru.common.models.epg.EpgDayTypeData

/**
 * Guide days are the same item when they are the same day (days from today), and unchanged when
 * their day data is.
 */
class EpgDatesDiffUtil(
    private val oldList: List<EpgDayTypeData>,
    private val newList: List<EpgDayTypeData>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].day.dayDiff == newList[newItemPosition].day.dayDiff

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].day == newList[newItemPosition].day
}
