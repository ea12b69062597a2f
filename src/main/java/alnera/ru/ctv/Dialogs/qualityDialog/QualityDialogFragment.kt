/*
 * Shows a bottom-anchored dialog listing a channel's stream qualities and reports the picked index
 * back through the activity's fragment manager. newInstance packs the arguments into a bundle, and
 * onCreateView reads them into fields. The view model's live list of premium channels drives
 * populateQualities, which cleans up the labels, may append a locked premium row, sorts the rows
 * and hands them to QualityAdapter. A click posts a fragment result and dismisses the dialog, and
 * a downward drag on the touch container also dismisses it. A view model is built in onCreateView
 * and destroyed in onDestroy.
 */
package alnera.ru.ctv.Dialogs.qualityDialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import alnera.ru.ctv.Fragments.BaseDialogFragment
import alnera.ru.ctv.R
import alnera.ru.ctv.ViewModels.QualityViewModel
import alnera.ru.ctv.databinding.DialogQualityBinding
import alnera.ru.domain.ManualDI
import alnera.ru.domain.Trigger
import alnera.ru.domain.models.config.PacksChannelData

class QualityDialogFragment : BaseDialogFragment() {

    private var channelId: String = ""
    /**
     * The default -1 matches no index, so no row starts out selected.
     */
    private var basicQualityPosition: Int = -1
    private var list: Array<String> = arrayOf()
    private var isArchive = false
    private var viewModel: QualityViewModel? = null

    companion object {

        const val FRAGMENT_TAG = "QualityDialogFragment"

        @JvmStatic
        fun newInstance(channelId: String, position: Int, list: Array<String>, isArchive: Boolean): QualityDialogFragment {
            return QualityDialogFragment().apply {
                arguments = bundleOf(
                    "quality_channel_id" to channelId,
                    "quality_position" to position,
                    "quality_array" to list,
                    "is_archive" to isArchive
                )
            }
        }
    }

    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each field keeps its current value when the lookup yields null, except isArchive, which
        // falls back to false.
        channelId = getFromBundle(savedInstanceState, "quality_channel_id") ?: channelId
        basicQualityPosition = getFromBundle(savedInstanceState, "quality_position") ?: basicQualityPosition
        list = getFromBundle(savedInstanceState, "quality_array") ?: list
        isArchive = getFromBundle(savedInstanceState, "is_archive") ?: false
        viewModel = ManualDI.provideQualityViewModel(requireContext())
        val binding = DialogQualityBinding.inflate(inflater, container, false)
        // Each emission builds a fresh list and adapter, so the premium row is never duplicated.
        // It can still complete the trigger again.
        viewModel?.channelsWithPremiumQuality?.observe(viewLifecycleOwner) {
            populateQualities(binding, it)
        }
        binding.touchContainer.setOnTouchListener { _, event -> handleTouch(event) }
        return binding.root
    }

    private fun populateQualities(
        binding: DialogQualityBinding,
        list: List<PacksChannelData>
    ) {
        // The qualified this is needed because the parameter named list shadows the quality array.
        // Each label is trimmed, stripped of the pixel suffix and has the manifest auto marker
        // swapped for the display text. Each row keeps its original array index.
        val qualityList = this@QualityDialogFragment.list
            .map { it.trim().replace(getString(R.string.pixel_short_name), "") }
            .map {
                it.replace(
                    getString(R.string.auto_quality_from_manifest),
                    getString(R.string.auto_quality_text)
                )
            }
            .mapIndexed { index, quality ->
                QualityData(quality.trim(), index, index == basicQualityPosition)
            }.toMutableList()

        // Offer a locked premium quality on channels that have one, unless subscribed or in archive mode
        if (list.map { it.channelId }.contains(channelId)) {
            if (viewModel?.isHaveSubscription == false && isArchive.not()) {
                // The premium row takes index list.size, one past the last real quality, which
                // onQualityClick recognises.
                qualityList.add(
                    QualityData(
                        getString(R.string.full_hd_quality_size),
                        this@QualityDialogFragment.list.size,
                        isPremium = true
                    )
                )
                viewModel?.completeTrigger(Trigger.QUALITY)
            }
        }

        // Auto quality first, then highest resolution first
        val sortedQuartelList = qualityList.sortedByDescending {
            // For Auto, "480" and "1080", the order becomes Auto (MAX_VALUE), 1080, 480. Labels
            // that don't parse give null, which sorts as lowest and so lands last.
            if (it.quality == getString(R.string.auto_quality_text)) {
                Int.MAX_VALUE
            } else {
                it.quality.toIntOrNull()
            }
        }
        val adapter = QualityAdapter(::onQualityClick)
        adapter.qualityList = sortedQuartelList
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
    }

    private fun onQualityClick(position: Int) {
        val resultKey = "quality_request_key"

        // The locked premium item sits past the real qualities and reports no position
        val result = bundleOf(
            "quality_click_position" to if (list.size == position) null else position
        )

        // The result is posted on the activity's fragment manager, so the listener must be
        // registered there under the same key.
        requireActivity().supportFragmentManager.setFragmentResult(resultKey, result)

        this.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The transparent window background lets the layout's own shape show, and the dialog sits
        // at the bottom of the screen.
        dialog?.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(requireContext(), android.R.color.transparent)
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // The screen stays on while the dialog is showing.
        dialog?.window?.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    /**
     * This is the y of the last ACTION_DOWN, in the touch container's pixel coordinates.
     */
    private var downY = 0f

    // Swiping down far enough dismisses the dialog
    private fun handleTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val yOffset = event.y - downY
                // Down at y=200 and a move to y=301 gives an offset of 101, which dismisses the
                // dialog. Upward drags give negative offsets and are ignored.
                if (yOffset > 100f) {
                    dismiss()
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the MOVE events coming to this
        // listener.
        return true
    }

    override fun onDestroy() {
        // The view model is released before the base class tears down.
        viewModel?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
