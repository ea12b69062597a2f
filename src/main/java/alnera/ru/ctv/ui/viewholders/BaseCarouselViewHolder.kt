package alnera.ru.ctv.ui.viewholders

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import alnera.ru.common.models.epg.EpgData
import alnera.ru.common.domain.utils.DataState
import alnera.ru.domain.models.playlist.ChannelData

/**
 * A channel view holder that also observes programme-guide state through LiveData tied to the
 * holder's lifecycle owner. bindEpg starts observing, and unbind removes the observer and drops
 * the reference.
 */
abstract class BaseCarouselViewHolder(
    itemView: View,
    isWhiteTheme: Boolean,
    tvMode: Boolean
) : BaseViewHolder<ChannelData>(itemView, isWhiteTheme, tvMode), Observer<DataState<EpgData>> {

    /**
     * Holds only the most recently bound LiveData, which is the one unbind detaches from; null
     * once unbound.
     */
    private var epgLiveData: LiveData<DataState<EpgData>>? = null

    fun bindEpg(epgLiveData: LiveData<DataState<EpgData>>) {
        epgLiveData.observe(lifecycleOwner, this)
        this.epgLiveData = epgLiveData
    }

    abstract fun setSelected(isSelected: Boolean)

    override fun unbind() {
        epgLiveData?.let {
            it.removeObserver(this)
            epgLiveData = null
        }
    }
}
