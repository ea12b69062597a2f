/*
 * Shows one channel's programme guide, giving programmes still in the channel's archive a visible
 * play icon and a row click, both of which pass the programme to onPlayClick. updateEpgList diffs
 * the new list against the old one, and in TV mode left and right D-pad presses become
 * onDateSwitch calls.
 */
package alnera.ru.ctv.ui.adapters

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import alnera.ru.common.models.epg.EpgData
import alnera.ru.ctv.R
import alnera.ru.ctv.ui.adapters.utils.diffutils.EpgDiffUtil
import alnera.ru.ctv.ui.viewholders.EpgViewHolder
import alnera.ru.domain.models.playlist.ChannelData

class EpgAdapter(
    private val channel: ChannelData,
    private var epgList: List<EpgData>,
    private val tvMode: Boolean,
    private val onPlayClick: (EpgData) -> Unit,
    private val onDateSwitch: ((Boolean) -> Unit)? = null
) : RecyclerView.Adapter<EpgViewHolder>() {

    /**
     * Set on the first bind and never cleared, so focus is requested only once per adapter.
     */
    private var isFocusRequestedFirstTime = false

    private fun isArchiveAvailable(data: EpgData): Boolean {
        if (!(channel.withArchive && data.isPast())) return false
        if (channel.dayArchive <= 0) return false

        // The window reaches back dayArchive whole days from now; with dayArchive 3 that is 72
        // hours, so a past programme that started two days ago qualifies and one that started four
        // days ago does not.
        val archiveStartMillis = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(channel.dayArchive * 24L)

        return data.timeStart >= archiveStartMillis
    }

    override fun getItemCount() = epgList.size

    fun updateEpgList(epgList: List<EpgData>) {
        val diffResult = DiffUtil.calculateDiff(EpgDiffUtil(this.epgList, epgList))
        this.epgList = epgList
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: EpgViewHolder, position: Int) {
        val data = epgList[position]
        holder.bind(data)

        val playImageView = holder.itemView.findViewById<View>(R.id.play_image_view)
        val isArchiveAvailable = isArchiveAvailable(data)
        playImageView.isVisible = isArchiveAvailable

        playImageView.setOnClickListener { onPlayClick(data) }

        if (isArchiveAvailable) {
            holder.itemView.setOnClickListener { onPlayClick(data) }
        } else {
            // Cleared because holders are reused; otherwise a row without archive would keep a
            // previous programme's click listener.
            holder.itemView.setOnClickListener(null)
        }

        if (tvMode) {
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false

                // Left reports false and right reports true to onDateSwitch; both consume the key
                // even when no callback was given, while other keys pass through.
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        onDateSwitch?.invoke(false)
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        onDateSwitch?.invoke(true)
                        return@setOnKeyListener true
                    }
                    else -> return@setOnKeyListener false
                }
            }
        }

        if (!isFocusRequestedFirstTime) {
            isFocusRequestedFirstTime = true
            holder.itemView.requestFocus()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EpgViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.epg_program_item, parent, false)
    )
}
