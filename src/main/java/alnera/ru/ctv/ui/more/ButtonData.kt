package alnera.ru.ctv.ui.more

import androidx.annotation.DrawableRes

/** A row of the "more" screen: its title, icon (tinted or in its own colours) and action. */
data class ButtonData(
    val title: String,
    @DrawableRes val iconResId: Int,
    val colorFilter: Boolean,
    val type: Type,
) {
    enum class Type { Settings, Rate, Report, Share, Max, Telegram }
}
