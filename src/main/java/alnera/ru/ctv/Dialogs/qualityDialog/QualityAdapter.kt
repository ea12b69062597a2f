/*
 * Lists quality options in a RecyclerView, one row per QualityData in qualityList. Each row shows
 * its label, a check icon for the current option or a lock for a premium one, and a subscription
 * note for premium options. A tap reports the option's own position value to the listener passed
 * to the constructor.
 */
package alnera.ru.ctv.Dialogs.qualityDialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import alnera.ru.ctv.R
import alnera.ru.ctv.databinding.ItemQualityBinding

class QualityAdapter(val listener: (position: Int) -> Unit) : RecyclerView.Adapter<QualityAdapter.QualityHolder>() {

    /**
     * Assigning a new list does not notify the adapter by itself, so the caller must trigger a
     * refresh.
     */
    var qualityList: List<QualityData> = emptyList()

    class QualityHolder(val binding: ItemQualityBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = qualityList.size

    override fun onBindViewHolder(holder: QualityHolder, position: Int) {
        holder.binding.textViewQuality.text = qualityList[position].quality
        holder.binding.imageViewQuality.setImageDrawable(
            when {
                qualityList[position].isCurrent -> {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_check)
                }
                qualityList[position].isPremium -> {
                    ContextCompat.getDrawable(holder.itemView.context, R.drawable.player_controller_ic_lock)
                }
                else -> {
                    null
                }
            }
        )

        if (qualityList[position].isCurrent) holder.itemView.requestFocus()

        // INVISIBLE rather than GONE keeps the note's space, so all rows keep the same layout.
        holder.binding.textViewAvailableBySubscription.visibility = if (qualityList[position].isPremium) View.VISIBLE else View.INVISIBLE

        // The listener gets QualityData.position, not the row index: a row at index 0 whose
        // position is 3 reports 3.
        holder.binding.root.setOnClickListener { listener.invoke(qualityList[position].position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityHolder {
        val binding = ItemQualityBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return QualityHolder(binding)
    }
}
