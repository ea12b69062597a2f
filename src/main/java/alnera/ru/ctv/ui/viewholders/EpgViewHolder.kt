/*
 * Renders one programme-guide entry: a title line with start time, title and an optional rating,
 * plus an HTML description and a play button. bind fills the description, applies the look for the
 * current focus state and installs a focus listener that reapplies it, so each focus change runs
 * updateFocus and, through it, setTitle. setTitle sets the style at once but builds the text in a
 * posted block, because the text must be fitted to the view's measured width.
 */
package alnera.ru.ctv.ui.viewholders

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import alnera.ru.common.models.epg.EpgData
import alnera.ru.ctv.R

class EpgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleTextView: TextView = itemView.findViewById(R.id.name_text_view)
    private val descriptionTextView: TextView = itemView.findViewById(R.id.program_text_view)
    private val epgTextLinearLayout: LinearLayout = itemView.findViewById(R.id.epg_text_linear_layout)
    private val playButtonView: ImageButton = itemView.findViewById(R.id.play_image_view)

    /**
     * Only the time-and-title part is shortened to fit; the rating is always kept whole and drawn
     * in gray after it.
     */
    private fun setTitle(data: EpgData, isFocused: Boolean) {
        // Rating may be absent
        val hasRating = data.rating != null

        // Two spaces separate time and title, so a start of 20:00 and title News give "20:00
        // News".
        val startSpannable = "${data.startProgramTime}  ${data.title}"
        var ratingSpannable = SpannableString("")

        if (hasRating) {
            val ratingString = itemView.context.getString(R.string.fragment_player_rating)
            // The rating goes into the fragment_player_rating format string, and the span colours
            // the whole result colorDarkGray300.
            ratingSpannable = SpannableString(String.format(ratingString, data.rating.toString()))
            ratingSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorDarkGray300
                    )
                ),
                0, ratingSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Posting defers the work until after layout, when width holds a real value. The typeface
        // and size set below run first, so the paint measures with them.
        titleTextView.post {
            val textPaint = titleTextView.paint
            titleTextView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (isFocused) R.color.colorDarkGray000 else R.color.colorDarkGray500
                )
            )

            // For example, a 300 px view with 10 px padding on each side gives 280. If "  " plus
            // the rating measures 40, time and title get 240 px and are cut with an ellipsis at
            // the end.
            var maxWidth =
                (titleTextView.width - titleTextView.paddingLeft - titleTextView.paddingRight).toFloat()
            if (hasRating) {
                // Measures the two-space separator together with the rating, since the same
                // separator is appended before the rating below.
                maxWidth -= textPaint.measureText("  $ratingSpannable")
            }

            val ellipsizedTextSpannable =
                TextUtils.ellipsize(startSpannable, textPaint, maxWidth, TextUtils.TruncateAt.END)

            // With a rating and no positive width left, only the rating is shown. Without a
            // rating, a non-positive width falls to the last branch.
            val titleText = when {
                maxWidth > 0 -> {
                    val builder = SpannableStringBuilder().append(ellipsizedTextSpannable)
                    if (hasRating) {
                        builder.append("  ").append(ratingSpannable)
                    }
                    builder
                }
                hasRating -> {
                    SpannableStringBuilder().append(ratingSpannable)
                }
                else -> {
                    SpannableStringBuilder().append(ellipsizedTextSpannable)
                }
            }

            titleTextView.text = titleText
        }
        // Current entries are bold at 20 sp; others are normal at 16 sp.
        titleTextView.setTypeface(null, if (data.isCurrent) Typeface.BOLD else Typeface.NORMAL)
        titleTextView.textSize = if (data.isCurrent) 20F else 16F
    }

    @SuppressLint("SuspiciousIndentation", "UseCompatLoadingForDrawables")
    private fun updateFocus(isFocused: Boolean, data: EpgData) {
        setTitle(data, isFocused)

        // Focused items use lighter text, a light background and a gray play tint. Unfocused items
        // use darker text, a transparent background and a white tint.
        descriptionTextView.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                if (isFocused) R.color.colorDarkGray200 else R.color.colorDarkGray400
            )
        )

        playButtonView.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                itemView.context,
                if (isFocused) R.color.colorLightGray400 else R.color.colorWhite
            )
        )

        itemView.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                if (isFocused) R.color.colorLightGray000 else R.color.transparent
            )
        )
    }

    @SuppressLint("SetTextI18n")
    fun bind(epgData: EpgData) {
        val description = epgData.description
        // A null or empty description hides the view entirely.
        if (description.isNullOrEmpty()) {
            descriptionTextView.visibility = View.GONE
        } else {
            // Replaces &nbsp; before HTML parsing, so it renders as a plain space.
            val modifiedDescription = description.replace("&nbsp;", " ")
            if (modifiedDescription.isNotEmpty()) {
                // Html.fromHtml turns the markup into styled text.
                descriptionTextView.text = Html.fromHtml(modifiedDescription)
                descriptionTextView.visibility = View.VISIBLE
            } else {
                descriptionTextView.visibility = View.GONE
            }
        }
        // Reset on every bind, independent of focus.
        descriptionTextView.textSize = 14f

        // Styles the item for the focus it already has when bound, not only for later changes.
        updateFocus(itemView.isFocused, epgData)

        // Replaces any listener from an earlier bind, so focus changes restyle with this entry's
        // data.
        itemView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            updateFocus(hasFocus, epgData)
        }
    }
}
