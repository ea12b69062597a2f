/*
 * Holds three hard-coded colour sets for Compose themes. CtvAppColorsImpl supplies the app's own
 * palette in two objects, and KinolentaColors supplies the series mini app's flat palette in two
 * objects. KinolentaColorsImpl builds the same mini app's palette as grouped KinolentaAppColors
 * values. Every set is passed positionally, so each colour's role comes only from its place in the
 * argument list.
 */
package alnera.ru.ctv.ConfigurationApp

import androidx.compose.ui.graphics.Color
import alnera.ru.ctv.ui.kit.compose.CtvAppColors
import com.ralvofen.kinolenta.ui.theme.AppColors
import com.ralvofen.kinolenta.ui.theme.KinolentaAppColors

/** The app's Compose palettes, day (white) and night, as AppTheme provides them. */
sealed class CtvAppColorsImpl(
    override val backgroundPrimary: Color,
    override val textAccent: Color,
    override val textPrimary: Color,
    override val textSecondary: Color,
    override val iconPrimary: Color,
    override val iconSecondary: Color,
    override val divider: Color,
) : CtvAppColors {
    /**
     * The arguments follow the constructor order: background, accent text, primary text, secondary
     * text, primary icon, secondary icon, divider. They are all of type Color, so swapping two of
     * them compiles and only shows up on screen.
     */
    data object White : CtvAppColorsImpl(
        Color(0xFFFFFFFF), Color(0xFFE53935), Color(0xFF1C1C1E), Color(0xFF6E6E73), Color(0xFF1C1C1E), Color(0xFF8E8E93), Color(0xFFE5E5EA),
    )

    /**
     * This object has the same order as White. Only the accent value, 0xFFE53935, is shared, and
     * so are the secondary icon's and secondary text's 0xFF8E8E93 where they line up.
     */
    data object Night : CtvAppColorsImpl(
        Color(0xFF0B0B0D), Color(0xFFE53935), Color(0xFFFFFFFF), Color(0xFF8E8E93), Color(0xFFFFFFFF), Color(0xFF8E8E93), Color(0xFF2C2C2E),
    )
}

/** The series mini app's palette in the app's day and night. */
sealed class KinolentaColors(
    override val backgroundQuaternary: Color,
    override val color1C1C1E: Color,
    override val dialogPrimaryColor: Color,
    override val dialogTertiaryColor: Color,
    override val dotsDefault: Color,
    override val dotsSelected: Color,
    override val gray200: Color,
    override val gray300: Color,
    override val gray600: Color,
    override val gray800: Color,
    override val iconPrimary: Color,
    override val textPrimary: Color,
    override val textSecondary: Color,
) : AppColors {
    /**
     * These four values are fixed in the base class, so Day and Night share them and cannot
     * override them through the constructor. The value 0xFFE53935 is written out separately here,
     * in CtvAppColorsImpl and in KinolentaColorsImpl.brand, so changing it means changing each of
     * these.
     */
    override val brand600 = Color(0xFFE53935)
    override val dialogSecondaryColor = Color(0xFFFFFFFF)
    override val gray1000 = Color(0xFF000000)
    override val iconWhite = Color(0xFFFFFFFF)

    /**
     * The thirteen values follow the constructor's order, from backgroundQuaternary through
     * textSecondary. The first row holds six of them and the second row holds the remaining seven.
     */
    data object Day : KinolentaColors(
        Color(0xFFF2F2F7), Color(0xFFFFFFFF), Color(0xFF1C1C1E), Color(0xFF8E8E93), Color(0xFFC7C7CC), Color(0xFF1C1C1E),
        Color(0xFF3A3A3C), Color(0xFF48484A), Color(0xFFE5E5EA), Color(0xFFFFFFFF), Color(0xFF1C1C1E), Color(0xFF1C1C1E), Color(0xFF6E6E73),
    )

    /**
     * This object uses the same order as Day: six values on the first row and seven on the second.
     */
    data object Night : KinolentaColors(
        Color(0xFF0B0B0D), Color(0xFF1C1C1E), Color(0xFFFFFFFF), Color(0xFF8E8E93), Color(0xFF48484A), Color(0xFFFFFFFF),
        Color(0xFFC7C7CC), Color(0xFFAEAEB2), Color(0xFF3A3A3C), Color(0xFF1C1C1E), Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFF8E8E93),
    )
}

/** The series mini app's palette by role group, in the app's day and night. */
object KinolentaColorsImpl {
    /**
     * It is declared before day and night because object properties are set in textual order. If
     * it were moved below them, they would read it before it is set.
     */
    private val brand = Color(0xFFE53935)

    /**
     * Each group's colours are positional in that group's constructor. The shared brand value sits
     * in the Background, Text, Button, Tabs and Border groups.
     */
    val day = KinolentaAppColors(
        background = KinolentaAppColors.Background(
            Color(0xFFFFFFFF), Color(0xFFF2F2F7), Color(0xFFE5E5EA), Color(0xFFF2F2F7), Color(0xFFE5E5EA), brand,
            Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFF2F2F7), Color(0xFF000000), Color(0xFFE5E5EA),
        ),
        icon = KinolentaAppColors.Icon(Color(0xFF1C1C1E), Color(0xFF6E6E73), Color(0xFFAEAEB2), Color(0xFF000000)),
        text = KinolentaAppColors.Text(
            Color(0xFF1C1C1E), Color(0xFF6E6E73), Color(0xFFAEAEB2), brand, Color(0xFFB71C1C), Color(0xFFFFFFFF),
            Color(0xFF000000), brand, Color(0xFF5E35B1), Color(0xFF3949AB),
        ),
        button = KinolentaAppColors.Button(brand, Color(0xFFE5E5EA), Color(0xFFF2F2F7), Color(0xFFD1D1D6), Color(0xFFFFFFFF), Color(0xFFFFDD2D), Color(0xFF21A038)),
        tabs = KinolentaAppColors.Tabs(Color(0xFF6E6E73), Color(0xFF1C1C1E), brand),
        tag = KinolentaAppColors.Tag(Color(0xFF34C759), Color(0xFFFF3B30), Color(0xFF007AFF)),
        border = KinolentaAppColors.Border(Color(0xFFD1D1D6), Color(0xFFE5E5EA), brand),
        focus = KinolentaAppColors.Focus(Color(0xFF1C1C1E)),
        progressBar = KinolentaAppColors.ProgressBar(Color(0xFF1C1C1E), Color(0xFFD1D1D6)),
    )

    /**
     * The night set mirrors day position by position, with the same brand slots. The last two
     * Button values are also identical in both sets.
     */
    val night = KinolentaAppColors(
        background = KinolentaAppColors.Background(
            Color(0xFF0B0B0D), Color(0xFF1C1C1E), Color(0xFF2C2C2E), Color(0xFF1C1C1E), Color(0xFF2C2C2E), brand,
            Color(0xFFFFFFFF), Color(0xFF1C1C1E), Color(0xFF0B0B0D), Color(0xFF000000), Color(0xFF3A3A3C),
        ),
        icon = KinolentaAppColors.Icon(Color(0xFFFFFFFF), Color(0xFF8E8E93), Color(0xFF48484A), Color(0xFF000000)),
        text = KinolentaAppColors.Text(
            Color(0xFFFFFFFF), Color(0xFF8E8E93), Color(0xFF48484A), brand, Color(0xFFFF8A80), Color(0xFFFFFFFF),
            Color(0xFF000000), brand, Color(0xFFB39DDB), Color(0xFF9FA8DA),
        ),
        button = KinolentaAppColors.Button(brand, Color(0xFF2C2C2E), Color(0xFF1C1C1E), Color(0xFF3A3A3C), Color(0xFFFFFFFF), Color(0xFFFFDD2D), Color(0xFF21A038)),
        tabs = KinolentaAppColors.Tabs(Color(0xFF8E8E93), Color(0xFFFFFFFF), brand),
        tag = KinolentaAppColors.Tag(Color(0xFF30D158), Color(0xFFFF453A), Color(0xFF0A84FF)),
        border = KinolentaAppColors.Border(Color(0xFF3A3A3C), Color(0xFF2C2C2E), brand),
        focus = KinolentaAppColors.Focus(Color(0xFFFFFFFF)),
        progressBar = KinolentaAppColors.ProgressBar(Color(0xFFFFFFFF), Color(0xFF3A3A3C)),
    )
}
