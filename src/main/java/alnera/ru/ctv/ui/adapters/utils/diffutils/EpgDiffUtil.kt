package alnera.ru.ctv.ui.adapters.utils.diffutils

import androidx.recyclerview.widget.DiffUtil

import alnera.ru.common.models.epg.EpgData

/**
 * Programmes are the same item when their ids match, and unchanged when all their data does.
 */
class EpgDiffUtil(
    private val oldList: List<EpgData>,
    private val newList: List<EpgData>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
}
