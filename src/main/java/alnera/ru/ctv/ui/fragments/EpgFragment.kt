/*
 * Shows the programme guide for one channel as two linked lists, a strip of days and the
 * programmes of the selected day. onCreate reads the channel and starts watching the view model.
 * Each new channel value re-subscribes the fragment to that channel's programme LiveData, and
 * onChanged builds or refreshes the adapters. Picking a programme builds an archive playlist URL,
 * and back navigation reports the viewed day offsets and the EPG state to fragmentEpgInterface.
 * dataWasSent keeps that report from being sent twice.
 */
package alnera.ru.ctv.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import dagger.hilt.android.AndroidEntryPoint
import alnera.ru.common.domain.utils.DataState
import alnera.ru.common.models.epg.EpgDayTypeData
import alnera.ru.ctv.Fragments.Interfaces.FragmentEpgInterface
import alnera.ru.ctv.Others.Utils
import alnera.ru.ctv.databinding.FragmentEpgBinding
import alnera.ru.ctv.ui.adapters.EpgAdapter
import alnera.ru.ctv.ui.adapters.EpgDatesAdapter
import alnera.ru.ctv.ui.adapters.utils.UniformMarginItemDecoration
import alnera.ru.ctv.ui.fragments.viewmodels.EpgViewModel
import alnera.ru.ctv.ui.utils.scrollToPositionOnCenter
import alnera.ru.domain.models.playlist.ChannelData
import tv.alnera.limemetrica.base.ShowEpgState

/**
 * The fragment is itself the Observer of the programme LiveData, which lets setupProgramObserver
 * detach it from one source and attach it to another by reference.
 */
@AndroidEntryPoint
class EpgFragment : BaseFragment<FragmentEpgBinding>(),
    Observer<DataState<List<EpgDayTypeData>>> {

    companion object {

        /**
         * Stores the channel under the "channel" key, the same key onCreate reads back.
         */
        @JvmStatic
        fun newInstance(channel: ChannelData) =
            EpgFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        "channel",
                        channel
                    )
                }
            }
    }

    private var epgAdapter: EpgAdapter? = null
    private var epgDatesAdapter: EpgDatesAdapter? = null

    var fragmentEpgInterface: FragmentEpgInterface? = null
    private lateinit var channel: ChannelData

    /**
     * Set after a programme is played, so the back callback does not report a second time.
     */
    private var dataWasSent: Boolean = false

    /**
     * Makes the scroll to the current day and programme happen only on the first data emission,
     * not on every refresh.
     */
    private var isScrolledFirstTime = false
    /**
     * The programme source currently observed, kept so it can be detached when the channel
     * changes.
     */
    private var lastLiveData: LiveData<DataState<List<EpgDayTypeData>>>? = null

    private val epgViewModel by viewModels<EpgViewModel>()

    @SuppressLint("NotifyDataSetChanged")
    private fun setupProgramObserver() {
        // Observed with the fragment as lifecycle owner. Each channel emission removes the
        // fragment from the previous programme LiveData before observing the new one, so only one
        // programme source feeds onChanged.
        epgViewModel.getChannel(channel).observe(this, Observer {
            lastLiveData?.removeObserver(this)
            it?.let {
                channel = it
                val program = epgViewModel.getProgram(channel)
                program.observe(this, this)
                lastLiveData = program
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes a missing channel fail at creation.
        channel = getFromBundle<ChannelData>(savedInstanceState, "channel")!!
        setupProgramObserver()
    }

    @OptIn(ExperimentalStdlibApi::class)
    @SuppressLint("NotifyDataSetChanged")
    private fun updateAdapter(epgDatesList: List<EpgDayTypeData>) {
        // Without a context no views are touched, and currentEpgDatesList keeps its previous
        // value.
        if (context == null) return
        currentEpgDatesList = epgDatesList

        val epgAdapter = epgAdapter
        val epgDatesAdapter = epgDatesAdapter

        // Once adapters exist, later emissions only refresh the dates adapter. The programme list
        // keeps its current content until a day is picked.
        if (epgAdapter != null || epgDatesAdapter != null) {
            this.epgDatesAdapter!!.updateEpgList(epgDatesList)
            return
        }

        // Clicking a date adds its dayDiff to showedDays. Because that is a set, revisiting a day
        // adds nothing.
        this.epgDatesAdapter = EpgDatesAdapter(
            items = epgDatesList,
            onDateClick = { epgData ->
                showedDays += epgData.day.dayDiff
                this.epgAdapter?.updateEpgList(epgData.epgData)
            }
        )

        // The initial programme list is that of the day flagged current, or empty if no day is
        // flagged.
        val list = epgDatesList.firstNotNullOfOrNull { if (it.day.current) it.epgData else null }
            ?: emptyList()

        // On play, times are taken as milliseconds and turned into seconds. With timeStart 3600000
        // and timeStop 5400000 the URL ends in index-3600-1800.m3u8. The listener is told,
        // dataWasSent is set, and the back stack is unwound.
        this.epgAdapter = EpgAdapter(
            channel,
            list,
            tvMode,
            onPlayClick = { epgData ->
                val durationEpg = (epgData.timeStop - epgData.timeStart) / 1000
                val urlArchive = channel.urlArchive + "index-" + epgData.timeStart / 1000 + "-"
                val totalUrl = "$urlArchive$durationEpg.m3u8"

                fragmentEpgInterface?.closeEpg(
                    urlArchive = totalUrl,
                    epgData = epgData,
                    showedDays = showedDays.toList(),
                    epgState = epgStateCore
                )
                dataWasSent = true
                childFragmentManager.popBackStack()
                activity?.onBackPressed()
            },
            // true switches to the next day, false to the previous one
            onDateSwitch = { isNext ->
                if (isNext) {
                    switchToNextDay()
                } else {
                    switchToPreviousDay()
                }
            }
        )
        // Decorations are added only in this first-build branch, so the margins do not pile up on
        // later emissions.
        binding.datesRecyclerView.addItemDecoration(
            UniformMarginItemDecoration(
                spaceSize = 5
            )
        )
        binding.recyclerProgramList.addItemDecoration(
            UniformMarginItemDecoration(
                spaceSize = 6
            )
        )
        binding.recyclerProgramList.adapter = this.epgAdapter
        binding.datesRecyclerView.adapter = this.epgDatesAdapter
    }

    /**
     * The last list given to updateAdapter. Day switching uses it to map adapter positions to
     * days.
     */
    private var currentEpgDatesList: List<EpgDayTypeData> = emptyList()

    private fun switchToNextDay() {
        val adapter = epgDatesAdapter
        if (currentEpgDatesList.isEmpty() || adapter == null) return

        val currentPosition = adapter.selectedPosition
        // Moves only when a later day exists. With three days and position 2 selected, nothing
        // happens.
        if (currentPosition < currentEpgDatesList.size - 1) {
            val newPosition = currentPosition + 1
            val newSelectedDay = currentEpgDatesList.getOrNull(newPosition) ?: return

            // Обновляем позицию в адаптере
            adapter.selectedPosition = newPosition
            // Both rows are notified, so each is rebound with the new selectedPosition.
            adapter.notifyItemChanged(currentPosition) // Обновляем предыдущий выбор
            adapter.notifyItemChanged(newPosition)     // Обновляем новый выбор

            showedDays += newSelectedDay.day.dayDiff
            epgAdapter?.updateEpgList(newSelectedDay.epgData)

            // Прокручиваем к выбранному дню
            binding.datesRecyclerView.scrollToPositionOnCenter(newPosition)

            // Posted so the programme list has laid out its new items first. If the first row's
            // view refuses focus, the date strip takes it. If that row has no view holder yet, the
            // comparison is false and focus stays where it was.
            binding.recyclerProgramList.post {
                val nextProgramView = binding.recyclerProgramList.findViewHolderForAdapterPosition(0)?.itemView
                if (nextProgramView?.requestFocus() == false) {
                    binding.datesRecyclerView.requestFocus()
                }
            }
        }
    }

    private fun switchToPreviousDay() {
        val adapter = epgDatesAdapter
        if (currentEpgDatesList.isEmpty() || adapter == null) return

        val currentPosition = adapter.selectedPosition
        // The mirror of switchToNextDay: at position 0 there is no earlier day and nothing
        // changes.
        if (currentPosition > 0) {
            val newPosition = currentPosition - 1
            val newSelectedDay = currentEpgDatesList.getOrNull(newPosition) ?: return

            // Обновляем позицию в адаптере
            adapter.selectedPosition = newPosition
            adapter.notifyItemChanged(currentPosition) // Обновляем предыдущий выбор
            adapter.notifyItemChanged(newPosition)     // Обновляем новый выбор

            showedDays += newSelectedDay.day.dayDiff
            epgAdapter?.updateEpgList(newSelectedDay.epgData)

            // Прокручиваем к выбранному дню
            binding.datesRecyclerView.scrollToPositionOnCenter(newPosition)

            binding.recyclerProgramList.post {
                val previousProgramView = binding.recyclerProgramList.findViewHolderForAdapterPosition(0)?.itemView
                if (previousProgramView?.requestFocus() == false) {
                    binding.datesRecyclerView.requestFocus()
                }
            }
        }
    }

    override fun onChanged(value: DataState<List<EpgDayTypeData>>) {
        // Only a Data state fills the lists. Any other state shows the loader instead.
        if (value is DataState.Data) {
            val currentEpg = value.item

            updateAdapter(currentEpg)

            if (!isScrolledFirstTime) {
                isScrolledFirstTime = true
                val indexDay = currentEpg.indexOfFirst { it.day.current }
                val currentDay = currentEpg.firstNotNullOfOrNull { if (it.day.current) it else null }

                if (indexDay != -1) {
                    currentDay?.let { showedDays += it.day.dayDiff }
                    binding.datesRecyclerView.scrollToPositionOnCenter(indexDay)
                    epgDatesAdapter?.selectedPosition = indexDay
                }

                // One row is subtracted so the current programme is not pinned at the top. A
                // current programme at index 5 scrolls the list to 4. With no current day the
                // value is -1 and no scroll happens.
                val indexEpg = currentDay?.epgData?.indexOfFirst {
                    it.isCurrent
                }?.minus(1) ?: -1
                if (indexEpg != -1) {
                    binding.recyclerProgramList.scrollToPosition(indexEpg)
                }
            }

            binding.recyclerProgramList.visibility = View.VISIBLE
            binding.datesRecyclerView.visibility = View.VISIBLE
            binding.progressBarLoader.visibility = View.INVISIBLE

            // The state reported on close depends on whether the channel has an archive.
            epgStateCore = if (channel.withArchive) {
                ShowEpgState.ArchiveAvailable
            } else {
                ShowEpgState.ArchiveNotAvailable
            }
        } else {
            binding.recyclerProgramList.visibility = View.INVISIBLE
            binding.datesRecyclerView.visibility = View.INVISIBLE
            binding.progressBarLoader.visibility = View.VISIBLE
            // Any state other than Data is reported as NotEpg on close.
            epgStateCore = ShowEpgState.NotEpg
        }
    }

    /**
     * Stays NoResponseReceived until the first emission arrives.
     */
    private var epgStateCore: ShowEpgState = ShowEpgState.NoResponseReceived
    /**
     * The distinct dayDiff values of every day shown. The set is copied into a list when reported.
     */
    private val showedDays = mutableSetOf<Int>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here so onCreateView and the EpgAdapter see the mode before any view is built.
        tvMode = Utils.isRunOnTV(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEpgBinding.inflate(inflater, parent, false)

        // On TV, back is done with the remote, so the close button is hidden and a hint is shown.
        // Otherwise the button drives the same back path.
        if (tvMode) {
            binding.titleView.textSize = 22.0f
            binding.closeEpgButton.visibility = View.GONE
            binding.backHint.visibility = View.VISIBLE
        } else {
            binding.titleView.textSize = 16.0f
            binding.closeEpgButton.setOnClickListener {
                childFragmentManager.popBackStack()
                activity?.onBackPressed()
            }
        }

        // Tied to the view lifecycle, so the callback goes away with the view. It reports the
        // close without a URL unless a programme was already played, then removes this fragment
        // even if state was already saved.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            if (dataWasSent.not()) {
                fragmentEpgInterface?.closeEpg(
                    showedDays = showedDays.toList(),
                    epgState = epgStateCore
                )
            }
            parentFragmentManager.beginTransaction().remove(this@EpgFragment).commitAllowingStateLoss()
        }

        return binding.root
    }

    override fun onDestroy() {
        // Dropped so the host is not called or held after the fragment is destroyed.
        fragmentEpgInterface = null
        super.onDestroy()
    }

    override fun isAdaptiveTheme(): Boolean {
        return false
    }
}
