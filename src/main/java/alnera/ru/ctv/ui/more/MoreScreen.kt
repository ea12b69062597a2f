/*
 * Builds a scrollable "more" menu in Jetpack Compose: a header row with a soft shadow, then six
 * tappable rows, each with an icon and a title, separated by thin dividers. MoreScreen fills the
 * screen and passes four callbacks to MoreScreenContent. The private Button composable hands each
 * row's type back through onClick. The when block in MoreScreenContent then either runs one of
 * those callbacks or opens an external link with context.openLink. Every type except Settings
 * first reports a MoreAction through ApplicationStatisticsReporter.
 */
package alnera.ru.ctv.ui.more

import android.graphics.Color
import android.graphics.Paint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvofen.kinolenta.ui.components.AutoText
import alnera.ru.ctv.Constants.Enums.MoreAction
import alnera.ru.ctv.Others.openLink
import alnera.ru.ctv.R
import alnera.ru.ctv.Statitics.ApplicationStatisticsReporter
import alnera.ru.ctv.ui.kit.compose.CtvPreviewColors
import alnera.ru.ctv.ui.kit.compose.BackgroundPrimary
import alnera.ru.ctv.ui.kit.compose.Divider
import alnera.ru.ctv.ui.kit.compose.IconSecondary
import alnera.ru.ctv.ui.kit.compose.TextPrimary

/**
 * Screen entry point: it fixes the layout to fill the whole screen and forwards the callbacks
 * unchanged.
 */
@Composable
fun MoreScreen(
    openSettings: () -> Unit,
    rateApp: () -> Unit,
    report: () -> Unit,
    shareApp: () -> Unit,
) {
    MoreScreenContent(
        modifier = Modifier.fillMaxSize(),
        openSettings = openSettings,
        rateApp = rateApp,
        report = report,
        shareApp = shareApp,
    )
}

/**
 * All callbacks are null here, so the Settings, Rate, Report and Share rows render but do nothing
 * from a callback when tapped.
 */
@Composable
@Preview
private fun MoreScreenContent_Preview() {
    CtvPreviewColors {
        MoreScreenContent()
    }
}

/**
 * Each callback is nullable and called with ?.invoke, so a missing one turns that row's tap into a
 * no-op. For Rate, Report and Share the statistics event is still sent.
 */
@Composable
internal fun MoreScreenContent(
    modifier: Modifier = Modifier,
    openSettings: (() -> Unit)? = null,
    rateApp: (() -> Unit)? = null,
    report: (() -> Unit)? = null,
    shareApp: (() -> Unit)? = null,
) {
    // Remembered so the scroll position survives recomposition.
    val state = rememberScrollState()
    // The list is rebuilt on every recomposition because stringResource must be read in composable
    // scope. Its order sets the display order and where dividers go. colorFilter true tints the
    // icon with IconSecondary; the last two entries keep their own icon colours.
    val buttonsList = mutableListOf(
        ButtonData(
            title = stringResource(R.string.more_button_settings),
            iconResId = R.drawable.more_ic_settings,
            colorFilter = true,
            type = ButtonData.Type.Settings
        ),
        ButtonData(
            title = stringResource(R.string.more_button_rate),
            iconResId = R.drawable.more_ic_rate,
            colorFilter = true,
            type = ButtonData.Type.Rate
        ),
        ButtonData(
            title = stringResource(R.string.more_button_report),
            iconResId = R.drawable.more_ic_report,
            colorFilter = true,
            type = ButtonData.Type.Report
        ),
        ButtonData(
            title = stringResource(R.string.more_button_share),
            iconResId = R.drawable.more_ic_share,
            colorFilter = true,
            type = ButtonData.Type.Share
        ),
        ButtonData(
            title = stringResource(R.string.more_button_max),
            iconResId = R.drawable.more_ic_max,
            colorFilter = false,
            type = ButtonData.Type.Max
        ),
        ButtonData(
            title = stringResource(R.string.more_button_telegram),
            iconResId = R.drawable.more_ic_tg,
            colorFilter = false,
            type = ButtonData.Type.Telegram
        )
    )
    // Read here because a composition local cannot be read inside the non-composable click lambda
    // below.
    val context = LocalContext.current

    Column(
        modifier = modifier
            .verticalScroll(state)
            .background(color = BackgroundPrimary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // drawBehind comes before background in the chain, so the shadow is painted first and the
        // opaque background then covers the header's own area.
        Row(
            Modifier
                .fillMaxWidth()
                // Soft two-layer shadow behind the header
                .drawBehind {
                    val canvas = drawContext.canvas
                    // Converted inside the DrawScope so it scales with density, for example 2dp at
                    // density 3 gives 6px.
                    val blur = 2.dp.toPx()
                    // The fill colour 0 is fully transparent, so anything visible comes from the
                    // shadow layer. That layer uses a 2dp blur, a 2dp downward offset and black at
                    // alpha 15 out of 255.
                    canvas.nativeCanvas.drawRect(0f, 0f, size.width, size.height, Paint().apply {
                        isAntiAlias = true
                        color = 0
                        setShadowLayer(blur, 0f, 2.dp.toPx(), Color.argb(15, 0, 0, 0))
                    })
                    // Second layer: same blur, no offset and alpha 8, adding a faint edge on every
                    // side.
                    canvas.nativeCanvas.drawRect(0f, 0f, size.width, size.height, Paint().apply {
                        isAntiAlias = true
                        color = 0
                        setShadowLayer(blur, 0f, 0f, Color.argb(8, 0, 0, 0))
                    })
                }
                .background(BackgroundPrimary),
            Arrangement.Start,
            Alignment.Top
        ) {
            AutoText(
                text = stringResource(R.string.bottom_bar_settings),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                fontSize = 20.sp,
                color = TextPrimary
            )
        }
        // The index is used only to decide whether a divider follows the row.
        buttonsList.forEachIndexed { index, button ->
            Button(data = button, onClick = { type ->
                when (type) {
                    ButtonData.Type.Settings -> {
                        // Settings is the only row that sends no statistics event.
                        openSettings?.invoke()
                    }

                    ButtonData.Type.Telegram -> {
                        ApplicationStatisticsReporter.sendBottomBarEvent(MoreAction.TELEGRAM)
                        // The link rows report first and then open the link through the context
                        // captured above.
                        context.openLink("https://t.me/example_channel")
                    }

                    ButtonData.Type.Max -> {
                        ApplicationStatisticsReporter.sendBottomBarEvent(MoreAction.MAX)
                        context.openLink("https://max.ru/example_biz")
                    }

                    ButtonData.Type.Rate -> {
                        ApplicationStatisticsReporter.sendBottomBarEvent(MoreAction.RATE_APP)
                        rateApp?.invoke()
                    }

                    ButtonData.Type.Report -> {
                        ApplicationStatisticsReporter.sendBottomBarEvent(MoreAction.REPORT_PROBLEM)
                        report?.invoke()
                    }

                    ButtonData.Type.Share -> {
                        ApplicationStatisticsReporter.sendBottomBarEvent(MoreAction.SHARE_APP)
                        shareApp?.invoke()
                    }
                }
            })
            // A divider goes after every row but the last: with six rows, indices 0 to 4 get one,
            // giving five dividers.
            if (index < buttonsList.size - 1) {
                // Padding before fillMaxWidth insets the 0.5dp line by 16dp on each side. Clip
                // before background keeps the Divider colour inside the rounded shape.
                Spacer(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .clip(RoundedCornerShape(0.5.dp))
                        .background(Divider)
                )
            }
        }
    }
}

@Composable
private fun Button(data: ButtonData, onClick: (ButtonData.Type) -> Unit) {
    // clickable comes before padding, so the touch area and ripple cover the padded space too, not
    // just the icon and text.
    Row(modifier = Modifier
        .clickable { onClick(data.type) }
        .padding(horizontal = 16.dp, vertical = 14.dp)
        .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // The title doubles as contentDescription, so accessibility services read the row label
        // for the icon.
        Image(
            modifier = Modifier.size(24.dp),
            painter = painterResource(data.iconResId),
            contentDescription = data.title,
            colorFilter = if(data.colorFilter) ColorFilter.tint(IconSecondary) else null
        )
        // Start padding on an empty Spacer acts as a 16dp horizontal gap between the icon and the
        // text.
        Spacer(modifier = Modifier.padding(start = 16.dp))
        Text(
            modifier = Modifier,
            text = data.title,
            fontSize = 15.sp,
            color = TextPrimary
        )
    }
}
