/*
 * Builds the Compose pieces of a banner overlay: a background gradient chosen by form factor,
 * linear and circular countdown indicators, a top-end close or countdown slot, and text-and-button
 * blocks for vertical, horizontal and TV layouts. Each block reads its text and flags from a
 * BannerUiModel, and the caller supplies a progress fraction that drives the indicators. The
 * nonSkippable flag runs through all of them: any nonzero value hides the close slot and the
 * progress bar and switches the button's fallback text. Phone layouts request focus for their
 * button on first composition, while the TV layout chains two buttons through a pair of focus
 * requesters. Each preview wraps a helper in a dark BannerTheme.
 */
package tv.alnera.banners.presentation.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.alnera.banners.domain.model.BannerType
import tv.alnera.banners.domain.model.BannerUiModel
import tv.alnera.banners.domain.model.SUBSCRIPTION_BANNER_TYPES
import tv.alnera.banners.presentation.R
import tv.alnera.banners.presentation.theme.BannerColors
import tv.alnera.banners.presentation.theme.BannerTheme
import tv.alnera.banners.presentation.theme.BannerThemeMode

private const val PREVIEW_MEDIA_BACKGROUND = 0xFF333333

/**
 * Theme colors used only by the previews below; every preview passes this object to BannerTheme
 * with BannerThemeMode.Dark.
 */
private val PreviewBannerColors = object : BannerColors {
    override val light = PreviewLightColors()
    override val dark = PreviewDarkColors()
}

/**
 * Sample skippable subscription banner. Because nonSkippable is 0 and showTime is set, the
 * text-and-button blocks draw their progress bar and BackButtonBlock renders its close or
 * countdown slot. The title's line break forces two lines.
 */
internal val previewBanner = object : BannerUiModel {
    override val title: String = "Смотрите каналы\nбез рекламы!"
    override val description: String =
        "Оформите премиум-подписку и смотрите каналы в высоком качестве и без рекламы"
    override val buttonText: String = "Подписаться"
    override val additionalText: String = "Отменить можно в любой момент"
    override val showTime: Int = 10
    override val nonSkippable: Int = 0
    override val type: BannerType = BannerType.SUBSCRIPTION
    override val enableClickOnTheArea: Boolean = true
}

/**
 * Returns a gradient that the caller draws over media. Its three colour stops are spaced evenly at
 * 0, 0.5 and 1 along the gradient.
 */
@Composable
fun bannerBrush(formFactor: FormFactor) = when {
    // Non-TV: the infinite endY stretches the gradient over the full drawn height. The top half
    // stays fully clear, and the bottom half fades in the background colour up to full opacity.
    // The middle stop is the background colour at alpha 0 rather than plain Transparent, so that
    // half changes only in alpha and not in hue.
    formFactor != FormFactor.TV -> Brush.verticalGradient(
        colors = listOf<Color>(
            Color.Transparent,
            BannerTheme.colors.bannerBackground.copy(alpha = 0.0f),
            BannerTheme.colors.bannerBackground
        ),
        startY = 0f,
        endY = Float.POSITIVE_INFINITY
    )

    else -> Brush.linearGradient(
        colors = listOf(
            Color.Transparent,
            BannerTheme.colors.bannerBackground.copy(alpha = 0.3f),
            BannerTheme.colors.bannerBackground.copy(alpha = 0.7f)
        ),
        start = Offset(
            x = Float.POSITIVE_INFINITY,
            y = 0f
        ),
        end = Offset(0f, 0f)
    )
}

/**
 * Thin 1dp full-width bar showing the caller's progress, where 0 is an empty bar and 1 is a full
 * one. The track is the content colour at half alpha.
 */
@Composable
fun LinearDeterminateIndicator(progress: Float) {
    val currentProgress = progress

    LinearProgressIndicator(
        progress = { currentProgress },
        modifier = Modifier
            .height(1.dp)
            .fillMaxWidth(),
        color = BannerTheme.colors.contentOnMedia,
        trackColor = BannerTheme.colors.contentOnMedia.copy(alpha = 0.5f)
    )
}

/**
 * 48dp ring that fills as progress grows, with the whole seconds left drawn in its centre.
 */
@Composable
fun CountdownCircle(progress: Float, totalSeconds: Int, modifier: Modifier = Modifier) {
    // Truncates toward zero, then clamps at 0. With progress 0.25 and totalSeconds 10: (1 - 0.25)
    // * 10 = 7.5, shown as 7. Just after start, progress 0.01 gives 9.9, shown as 9. A progress of
    // 1 or more gives 0 or less, so the clamp shows 0.
    val remainingSeconds = ((1 - progress) * totalSeconds).toInt().coerceAtLeast(0)

    Box(
        modifier = modifier.size(48.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the Float-valued progress overload, so the ring redraws whenever the caller
        // recomposes with a new value.
        CircularProgressIndicator(
            progress = progress,
            modifier = Modifier.fillMaxSize(),
            color = BannerTheme.colors.contentOnMedia.copy(alpha = 0.6f),
            strokeWidth = 2.dp
        )
        Text(
            text = remainingSeconds.toString(),
            color = BannerTheme.colors.contentOnMedia,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = BannerTheme.typography.subheadRegular,
        )
    }
}

/**
 * Fills the available area and pins a CountdownCircle to its bottom-end corner, inset 100dp from
 * the end and 68dp from the bottom.
 */
@Composable
fun CircleDeterminateIndicator(progress: Float, totalSeconds: Int) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(end = 100.dp, bottom = 68.dp),
        contentAlignment = Alignment.BottomEnd
    ) {
        CountdownCircle(
            progress = progress,
            totalSeconds = totalSeconds
        )
    }
}

/**
 * Top-end slot that holds either a close button or a countdown. With the defaults progress 0 and
 * totalSeconds 0, the countdown reads 0 and its ring is empty.
 */
@Composable
fun BackButtonBlock(
    modifier: Modifier,
    banner: BannerUiModel,
    onBack: () -> Unit,
    showClose: Boolean = true,
    progress: Float = 0f,
    totalSeconds: Int = 0
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp),
        contentAlignment = Alignment.TopEnd
    ) {
        // Any nonzero nonSkippable leaves this Box empty, so the banner offers no close control
        // here.
        if (banner.nonSkippable == 0) {
            if (showClose) {
                // 44dp circle over a half-transparent disabled-shape colour. It is clickable and
                // focusable, so both touch and focus navigation can reach onBack.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(
                            color = BannerTheme.colors.otherShapeChannelDisabled.copy(alpha = 0.5f)
                        )
                        .clickable(
                            onClick = onBack,
                        )
                        .focusable(),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(R.drawable.feature_banners_ic_close),
                        contentDescription = stringResource(R.string.content_description_close),
                        modifier = Modifier.size(32.dp),
                        tint = BannerTheme.colors.contentOnMedia
                    )
                }
            } else {
                // Shown in place of the close button while showClose is false. It uses the same
                // progress and totalSeconds, so its number counts down as progress rises.
                CountdownCircle(
                    progress = progress,
                    totalSeconds = totalSeconds
                )
            }
        }
    }
}

/**
 * Centred column for portrait screens, with the title and description at 80% and 75% of the width.
 * The single button takes focus as soon as the block enters composition.
 */
@Composable
fun TextAndButtonBlockVertical(
    modifier: Modifier = Modifier,
    banner: BannerUiModel,
    onButtonClick: () -> Unit,
    onBack: () -> Unit,
    progress: Float
) {
    // One requester is remembered per composition and passed to GradientButton as both render and
    // next requester. Focus navigation from the only button therefore resolves back to itself.
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the block enters composition, not on every
    // recomposition caused by progress changes.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank title or description is skipped entirely.
        if (banner.title.isNotBlank()) {
            Text(
                text = banner.title,
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .align(Alignment.CenterHorizontally),
                color = BannerTheme.colors.contentOnMedia,
                textAlign = TextAlign.Center,
                style = BannerTheme.typography.title3,
            )
        }
        // The 8dp gap is added only when both texts are present, so a lone title or description
        // has no stray space under it.
        if (banner.title.isNotBlank() && banner.description.isNotBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
        }
        if (banner.description.isNotBlank()) {
            Text(
                text = banner.description,
                modifier = Modifier
                    .fillMaxWidth(0.75f)
                    .align(Alignment.CenterHorizontally),
                color = BannerTheme.colors.textSubPlayer,
                textAlign = TextAlign.Center,
                style = BannerTheme.typography.headlineRegular.copy(fontSize = 18.sp),
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        val interactionSource = remember { MutableInteractionSource() }

        GradientButton(
            modifier = Modifier.focusable(),
            renderRequester = focusRequester,
            nextRequester = focusRequester,
            interactionSource = interactionSource,
            isSubscription = SUBSCRIPTION_BANNER_TYPES.contains(banner.type),
            text = banner.buttonText.ifBlank {
                // Fallback label when buttonText is blank: non-skippable banners get their own
                // default string, and all others get the general default.
                if (banner.nonSkippable != 0) stringResource(R.string.banners_button_title_nonskippable_default)
                else stringResource(R.string.banners_button_title_default)
            },
            leftRightCorner = 16.dp,
            onButtonClick = onButtonClick,
            onFocusChanged = null,
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = banner.additionalText.orEmpty(),
            modifier = Modifier.fillMaxWidth(),
            color = BannerTheme.colors.subSurfaceDefault,
            textAlign = TextAlign.Center,
            style = BannerTheme.typography.captionMiniRegular,
        )
        // The bar appears only for skippable banners with a non-null showTime, and only the
        // presence of showTime matters, not its value. For example, nonSkippable 0 with showTime
        // 10 shows the bar; a null showTime or nonSkippable 1 hides it.
        if (banner.nonSkippable == 0) {
            banner.showTime?.let { showTime ->
                Spacer(modifier = Modifier.height(16.dp))
                LinearDeterminateIndicator(progress = progress)
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Landscape variant. Start-aligned text and the button share one row, while the focus request,
 * fallback label and progress-bar rules match the vertical block.
 */
@Composable
fun TextAndButtonBlockHorizontal(
    modifier: Modifier = Modifier,
    banner: BannerUiModel,
    onButtonClick: () -> Unit,
    onBack: () -> Unit,
    progress: Float
) {
    // Same single-requester setup as the vertical block: the button is both its own render and
    // next target, and it is focused once on entry.
    val focusRequester = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text column takes a weight of 3 and the button column a weight of 2, after 32dp
            // of row padding and the 16dp spacer. For a 600dp-wide parent: 600 - 32 - 16 = 552dp,
            // split into 331.2dp for text and 220.8dp for the button.
            Column(
                modifier = Modifier
                    .weight(3f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (banner.title.isNotBlank()) {
                    Text(
                        text = banner.title,
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = BannerTheme.colors.contentOnMedia,
                        textAlign = TextAlign.Start,
                        style = BannerTheme.typography.title3,
                    )
                }
                if (banner.title.isNotBlank() && banner.description.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
                if (banner.description.isNotBlank()) {
                    Text(
                        text = banner.description,
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = BannerTheme.colors.textSubPlayer,
                        textAlign = TextAlign.Start,
                        style = BannerTheme.typography.headlineRegular.copy(fontSize = 18.sp),
                    )
                }
            }

            Spacer(modifier = Modifier.width(16.dp))

            Column(
                modifier = Modifier.weight(2f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val interactionSource = remember { MutableInteractionSource() }

                // Fills its column's width, with square side corners (0dp) where the vertical
                // block uses 16dp.
                GradientButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable(),
                    renderRequester = focusRequester,
                    nextRequester = focusRequester,
                    interactionSource = interactionSource,
                    isSubscription = SUBSCRIPTION_BANNER_TYPES.contains(banner.type),
                    text = banner.buttonText.ifBlank {
                        if (banner.nonSkippable != 0) stringResource(R.string.banners_button_title_nonskippable_default)
                        else stringResource(R.string.banners_button_title_default)
                    },
                    leftRightCorner = 0.dp,
                    onButtonClick = onButtonClick,
                    onFocusChanged = null,
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = banner.additionalText.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = BannerTheme.colors.subSurfaceDefault,
                    textAlign = TextAlign.Center,
                    style = BannerTheme.typography.captionMiniRegular,
                )
            }
        }
        if (banner.nonSkippable == 0) {
            banner.showTime?.let { showTime ->
                Spacer(modifier = Modifier.height(16.dp))
                LinearDeterminateIndicator(progress = progress)
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}

/**
 * TV layout. The texts and buttons are inset 100dp from the start and limited to 45% of the width,
 * and the text carries a drop shadow to stay readable over media. The buttons are wired into a
 * two-step focus loop. Instead of requesting focus itself, this block passes firstFocusSteal as
 * onFocusChanged to whichever button comes first in the row.
 */
@Composable
fun TextAndButtonBlockTV(
    modifier: Modifier = Modifier,
    banner: BannerUiModel,
    onButtonClick: () -> Unit,
    onBack: () -> Unit,
    progress: Float,
    firstFocusSteal: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (banner.title.isNotBlank()) {
            // The shadow is offset 1 by 4 with a 15 blur radius in the theme's shadow colour. The
            // description below uses the same shadow.
            Text(
                text = banner.title,
                modifier = Modifier
                    .fillMaxWidth(0.45f)
                    .padding(start = 100.dp)
                    .align(Alignment.Start),
                color = BannerTheme.colors.textDefault,
                textAlign = TextAlign.Start,
                style = BannerTheme.typography.title3.copy(
                    shadow = Shadow(
                        color = BannerTheme.colors.textShadow,
                        offset = Offset(
                            x = 1f,
                            y = 4f
                        ),
                        blurRadius = 15f
                    )
                )
            )
        }
        if (banner.title.isNotBlank() && banner.description.isNotBlank()) {
            Spacer(modifier = Modifier.height(8.dp))
        }
        if (banner.description.isNotBlank()) {
            Text(
                text = banner.description,
                modifier = Modifier
                    .fillMaxWidth(0.45f)
                    .padding(start = 100.dp)
                    .align(Alignment.Start),
                color = BannerTheme.colors.textSubSurface,
                textAlign = TextAlign.Start,
                style = BannerTheme.typography.headlineRegular.copy(
                    fontSize = 18.sp,
                    shadow = Shadow(
                        color = BannerTheme.colors.textShadow,
                        offset = Offset(
                            x = 1f,
                            y = 4f
                        ),
                        blurRadius = 15f
                    )
                )
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        // The button row has the same 45% width and 100dp start inset as the texts, plus a 70dp
        // bottom margin.
        Row(
            modifier = Modifier
                .fillMaxWidth(0.45f)
                .padding(start = 100.dp, bottom = 70.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each requester is remembered once per composition. The first requester goes to the
            // primary button, and the second goes to the "Not now" button.
            val (firstRequester, secondRequester) = remember { FocusRequester.createRefs() }
            val firstInteractionSource = remember { MutableInteractionSource() }
            val secondInteractionSource = remember { MutableInteractionSource() }

            // Case table. Skippable non-URL banners show both buttons; skippable URL banners show
            // only "Not now"; non-skippable non-URL banners show only the primary button;
            // non-skippable URL banners show only "Not now".
            val hasSoloAction = banner.nonSkippable != 0
            val hasPrimaryAction = banner.type != BannerType.URL
            val showButton = hasPrimaryAction
            // "Not now" is hidden only when a non-skippable banner has a primary action
            val showSecondButton = !hasSoloAction || !hasPrimaryAction

            if (showButton) {
                // When shown alone, its 0.6 weight still takes the whole row, because it is the
                // only weighted child. Next focus points at "Not now" when that button exists, and
                // otherwise back to this button.
                GradientButton(
                    modifier = Modifier.weight(0.6f),
                    renderRequester = firstRequester,
                    nextRequester = if (showSecondButton) secondRequester else firstRequester,
                    interactionSource = firstInteractionSource,
                    isSubscription = SUBSCRIPTION_BANNER_TYPES.contains(banner.type),
                    text = banner.buttonText.ifBlank {
                        if (banner.nonSkippable != 0) stringResource(R.string.banners_button_title_nonskippable_default)
                        else stringResource(R.string.banners_button_title_default)
                    },
                    isWidthMatchParent = true,
                    leftRightCorner = 0.dp,
                    showCornerGradient = true,
                    onButtonClick = onButtonClick,
                    onFocusChanged = firstFocusSteal
                )
            }

            if (showSecondButton) {
                // A fixed 48dp height. The weights give it 40% of the row next to the primary
                // button, or the full row when it stands alone.
                DefaultButton(
                    modifier = Modifier
                        .weight(0.4f)
                        .height(48.dp)
                        .padding(start = if (showButton) 16.dp else 0.dp),
                    renderRequester = secondRequester,
                    nextRequester = firstRequester,
                    interactionSource = secondInteractionSource,
                    text = stringResource(R.string.banners_button_not_now),
                    leftRightCorner = 0.dp,
                    onButtonClick = onBack,
                    onFocusChanged = if (showButton) null else firstFocusSteal
                )
            }
        }
    }
}

/**
 * Each preview below follows the same pattern: it wraps one helper in BannerTheme with
 * PreviewBannerColors and dark mode, and suppresses deprecation warnings at the function level.
 */
@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewBackButtonBlock() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        backButtonBlockPreview()
    }
}

@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewBackButtonBlockCountdown() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        backButtonBlockCountdownPreview()
    }
}

@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewCountdownCircle() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        countdownCirclePreview()
    }
}

@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewLinearDeterminateIndicator() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        linearDeterminateIndicatorPreview()
    }
}

@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewTextAndButtonBlockVertical() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        textAndButtonBlockVerticalPreview()
    }
}

@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewTextAndButtonBlockHorizontal() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        textAndButtonBlockHorizontalPreview()
    }
}

@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewTextAndButtonBlockTv() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        textAndButtonBlockTvPreview()
    }
}

/**
 * Brush preview under the same dark theme, showing how the banner background colour reads through
 * the gradient stops.
 */
@Suppress("DEPRECATION")
@Composable
@Preview(showBackground = true, showSystemUi = true)
private fun PreviewBannerBrush() {
    BannerTheme(
        bannerColors = PreviewBannerColors,
        themeMode = BannerThemeMode.Dark
    ) {
        bannerBrushPreview()
    }
}
