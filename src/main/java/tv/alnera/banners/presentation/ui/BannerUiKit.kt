/*
 * Shared building blocks for the banner screens. rememberBannerFormFactor sorts the screen into
 * TV, tablet or phone, and rememberBannerProgress drives a countdown from 0 to 1 that can pause
 * and resume. GradientButton and DefaultButton differ in background and width, and both pass
 * through BannerButton. BannerButton draws a rounded button with a focus border, whose left and
 * right D-pad moves jump to a partner button. The two palette functions and the small composables
 * at the end supply fixed colours and sample calls of the blocks.
 */
package tv.alnera.banners.presentation.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tv.alnera.banners.presentation.theme.BannerPalette
import tv.alnera.banners.presentation.theme.BannerTheme

/**
 * The kind of screen a banner is laid out for.
 */
enum class FormFactor {
    /**
     * Chosen whenever isTv is true, whatever the screen size.
     */
    TV,
    TABLET,
    MOBILE,
}

/**
 * Measured against smallestScreenWidthDp, which does not change with rotation.
 */
private const val TABLET_SMALLEST_WIDTH_DP = 600

/**
 * TV when isTv, a tablet from 600dp of smallest width, a phone below.
 */
@Composable
fun rememberBannerFormFactor(isTv: Boolean): FormFactor {
    val smallestWidth = LocalConfiguration.current.smallestScreenWidthDp
    // Keyed on both inputs, so a configuration change with a new smallest width recomputes the
    // form factor. For example, 600dp gives TABLET and 599dp gives MOBILE.
    return remember(isTv, smallestWidth) {
        when {
            isTv -> FormFactor.TV
            smallestWidth >= TABLET_SMALLEST_WIDTH_DP -> FormFactor.TABLET
            else -> FormFactor.MOBILE
        }
    }
}

/**
 * Progress from 0 to 1 over totalSeconds. It runs while skipImmediately is true and holds while it
 * is false; with no time to count (totalSeconds 0 or less) it is 1 at once.
 */
@Composable
fun rememberBannerProgress(totalSeconds: Int, skipImmediately: Boolean = true): Float {
    // Keyed only on totalSeconds. A pause keeps the same Animatable and its value, while a new
    // duration restarts from 0.
    val progress = remember(totalSeconds) { Animatable(0f) }
    // Restarting when skipImmediately changes cancels a running animation once it turns false,
    // leaving the value where it stopped.
    LaunchedEffect(totalSeconds, skipImmediately) {
        if (skipImmediately && totalSeconds > 0) {
            // Only the part left is animated, so the pace stays the same after a pause: at 0.3 of
            // 10 seconds, 0.7 × 10 × 1000 = 7000 ms remain.
            val remainingMs = ((1f - progress.value) * totalSeconds * 1000).toInt()
            progress.animateTo(1f, tween(durationMillis = remainingMs, easing = LinearEasing))
        }
    }
    // With no time to count, the Animatable is never started, so 1 is returned directly.
    return if (totalSeconds <= 0) 1f else progress.value
}

/**
 * The banner's main button: a gradient (the subscription colours for a subscription banner), a
 * border while focused. D-pad left and right move to nextRequester; onFocusChanged runs when it
 * takes the focus.
 */
@Composable
fun GradientButton(
    modifier: Modifier = Modifier,
    renderRequester: FocusRequester,
    nextRequester: FocusRequester,
    interactionSource: MutableInteractionSource,
    isSubscription: Boolean,
    text: String,
    leftRightCorner: Dp,
    onButtonClick: () -> Unit,
    onFocusChanged: (() -> Unit)?,
    isWidthMatchParent: Boolean = false,
    showCornerGradient: Boolean = false,
) {
    // Two-stop gradients; the first pair is used only when isSubscription is true.
    val colors = if (isSubscription) {
        listOf(Color(0xFFFF8A00), Color(0xFFE52E71))
    } else {
        listOf(Color(0xFF2F80ED), Color(0xFF56CCF2))
    }
    // showCornerGradient appends a translucent white stop, so the gradient ends in it on the
    // right.
    val brush = Brush.horizontalGradient(if (showCornerGradient) colors + Color.White.copy(alpha = 0.3f) else colors)
    // leftRightCorner is applied before BannerButton's background, so it is an outer margin that
    // the button's colour does not fill.
    BannerButton(
        modifier = modifier.padding(horizontal = leftRightCorner),
        renderRequester = renderRequester,
        nextRequester = nextRequester,
        interactionSource = interactionSource,
        text = text,
        background = brush,
        isWidthMatchParent = isWidthMatchParent,
        onButtonClick = onButtonClick,
        onFocusChanged = onFocusChanged,
    )
}

/**
 * The banner's second button ("Not now"), plain grey, with the same focus rules as GradientButton.
 */
@Composable
fun DefaultButton(
    modifier: Modifier = Modifier,
    renderRequester: FocusRequester,
    nextRequester: FocusRequester,
    interactionSource: MutableInteractionSource,
    text: String,
    leftRightCorner: Dp,
    onButtonClick: () -> Unit,
    onFocusChanged: (() -> Unit)?,
) {
    // Always fills the width, unlike GradientButton, where full width is optional.
    BannerButton(
        modifier = modifier.padding(horizontal = leftRightCorner),
        renderRequester = renderRequester,
        nextRequester = nextRequester,
        interactionSource = interactionSource,
        text = text,
        background = Brush.horizontalGradient(listOf(Color(0xFF4F4F4F), Color(0xFF4F4F4F))),
        isWidthMatchParent = true,
        onButtonClick = onButtonClick,
        onFocusChanged = onFocusChanged,
    )
}

/**
 * Modifier order matters here. Clip comes before background so the fill is rounded, and the border
 * is drawn over it with the same shape. The last padding sits inside the fill, around the text.
 */
@Composable
private fun BannerButton(
    modifier: Modifier,
    renderRequester: FocusRequester,
    nextRequester: FocusRequester,
    interactionSource: MutableInteractionSource,
    text: String,
    background: Brush,
    isWidthMatchParent: Boolean,
    onButtonClick: () -> Unit,
    onFocusChanged: (() -> Unit)?,
) {
    // Reads focus from the interaction source that the clickable below reports to, so the border
    // follows the clickable's focus.
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(12.dp)
    // onFocusChanged fires the callback only when the button gains focus, not when it loses it.
    // The indication is null, so the border is the only focus cue.
    Box(
        modifier = modifier
            .then(if (isWidthMatchParent) Modifier.fillMaxWidth() else Modifier)
            .heightIn(min = 48.dp)
            .focusRequester(renderRequester)
            .focusProperties {
                // Both directions lead to nextRequester, so with two buttons pointing at each
                // other, left or right toggles between them.
                right = nextRequester
                left = nextRequester
            }
            .onFocusChanged { if (it.isFocused) onFocusChanged?.invoke() }
            .clip(shape)
            .background(background)
            .border(width = 2.dp, color = if (focused) Color.White else Color.Transparent, shape = shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onButtonClick)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The text is always white on the coloured fill, whatever the theme's palette.
        Text(
            text = text,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = BannerTheme.typography.headlineRegular,
        )
    }
}

/**
 * A fixed light palette, built anew on each call.
 */
fun PreviewLightColors(): BannerPalette = BannerPalette(
    background = Color(0xFFFFFFFF),
    bannerBackground = Color(0xFFFFFFFF),
    contentOnMedia = Color(0xFFFFFFFF),
    otherShapeChannelDisabled = Color(0xFF8E8E93),
    subSurfaceDefault = Color(0xFF6E6E73),
    textDefault = Color(0xFF1C1C1E),
    textShadow = Color(0x66000000),
    textSubPlayer = Color(0xFFE5E5EA),
    textSubSurface = Color(0xFF3A3A3C),
)

/**
 * The dark counterpart of PreviewLightColors.
 */
fun PreviewDarkColors(): BannerPalette = BannerPalette(
    background = Color(0xFF000000),
    bannerBackground = Color(0xFF121212),
    contentOnMedia = Color(0xFFFFFFFF),
    otherShapeChannelDisabled = Color(0xFF48484A),
    subSurfaceDefault = Color(0xFFAEAEB2),
    textDefault = Color(0xFFFFFFFF),
    textShadow = Color(0x99000000),
    textSubPlayer = Color(0xFFD1D1D6),
    textSubSurface = Color(0xFFC7C7CC),
)

/**
 * Draws BackButtonBlock with previewBanner and a back action that does nothing.
 */
@Composable
internal fun backButtonBlockPreview() {
    BackButtonBlock(modifier = Modifier, banner = previewBanner, onBack = {})
}

/**
 * The same block with the close hidden, at 0.3 of a 10-second countdown.
 */
@Composable
internal fun backButtonBlockCountdownPreview() {
    BackButtonBlock(modifier = Modifier, banner = previewBanner, onBack = {}, showClose = false, progress = 0.3f, totalSeconds = 10)
}

/**
 * CountdownCircle at 0.3 of 10 seconds.
 */
@Composable
internal fun countdownCirclePreview() {
    CountdownCircle(progress = 0.3f, totalSeconds = 10)
}

/**
 * LinearDeterminateIndicator at 0.3 progress.
 */
@Composable
internal fun linearDeterminateIndicatorPreview() {
    LinearDeterminateIndicator(progress = 0.3f)
}

/**
 * The vertical text-and-button block at 0.3 progress, with actions that do nothing.
 */
@Composable
internal fun textAndButtonBlockVerticalPreview() {
    TextAndButtonBlockVertical(banner = previewBanner, onButtonClick = {}, onBack = {}, progress = 0.3f)
}

/**
 * The horizontal block with the same arguments.
 */
@Composable
internal fun textAndButtonBlockHorizontalPreview() {
    TextAndButtonBlockHorizontal(banner = previewBanner, onButtonClick = {}, onBack = {}, progress = 0.3f)
}

/**
 * The TV block, which also takes a firstFocusSteal callback, here empty.
 */
@Composable
internal fun textAndButtonBlockTvPreview() {
    TextAndButtonBlockTV(banner = previewBanner, onButtonClick = {}, onBack = {}, progress = 0.3f, firstFocusSteal = {})
}

/**
 * A full-width box at least 200dp tall, filled with bannerBrush for MOBILE.
 */
@Composable
internal fun bannerBrushPreview() {
    Box(modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp).background(bannerBrush(FormFactor.MOBILE)))
}
