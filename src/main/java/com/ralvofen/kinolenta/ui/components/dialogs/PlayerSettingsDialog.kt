/*
 * Shows the player's settings in a modal bottom sheet with rows for video quality, a subtitle
 * switch with subtitle languages, playback speed and, when there is more than one, audio language.
 * The public entry wraps a private content composable, and the content keeps only scroll positions
 * and the subtitle scroll index. Every current selection comes in as a parameter and every tap
 * goes out through a callback, so the caller owns the state and must pass new values back before
 * any highlight moves. The subtitle row is built by reorderList, which turns the code-to-URL map
 * into items sorted by localized label, and the row scrolls to the entry that matches the shared
 * selectedSubtitleLanguage value. SubtitleToggle draws its own animated switch and reports the
 * flipped value without storing it.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

import android.content.Context
import android.text.BidiFormatter
import android.util.Log
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.player.AudioTrack
import com.ralvofen.kinolenta.ui.player.VideoQuality
import com.ralvofen.kinolenta.ui.player.audioLanguageResources
import com.ralvofen.kinolenta.ui.player.selectedSubtitleLanguage
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.color1C1C1E
import com.ralvofen.kinolenta.ui.theme.dialogPrimaryColor
import com.ralvofen.kinolenta.ui.theme.dialogSecondaryColor
import com.ralvofen.kinolenta.ui.theme.gray1000
import com.ralvofen.kinolenta.ui.theme.gray600
import com.ralvofen.kinolenta.ui.theme.gray800

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerSettingsDialog(
    availableQualities: List<VideoQuality>,
    selectedQuality: VideoQuality?,
    onQualitySelected: (VideoQuality?) -> Unit,
    languages: List<AudioTrack>,
    selectedLanguage: AudioTrack?,
    subtitlesList: Map<String, String>?,
    onSubSelected: (Pair<String, String>) -> Unit,
    onLanguageSelected: (AudioTrack) -> Unit,
    selectedSpeed: Float,
    onSpeedSelected: (Float) -> Unit,
    areSubtitlesEnabled: State<Boolean>,
    onToggleSubtitles: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height with no half-open
    // stop, and the state is remembered across recompositions of this dialog.
    val settingsDialogState: SheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swiping the sheet down or tapping outside it calls onDismiss, the same callback as the close
    // icon, so the caller has a single place to stop showing the dialog. The sheet leaves the
    // screen only when the caller stops composing it, and systemBarsPadding keeps it clear of the
    // status and navigation bars.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .systemBarsPadding(),
        sheetState = settingsDialogState,
        containerColor = gray800,
    ) {

        // Every argument is passed through unchanged; the content is a separate composable, which
        // the preview below renders without the sheet.
        PlayerSettingsDialogContent(
            availableQualities = availableQualities,
            languages = languages,
            selectedLanguage = selectedLanguage,
            selectedQuality = selectedQuality,
            subtitlesList = subtitlesList,
            onSubSelected = onSubSelected,
            onQualitySelected = onQualitySelected,
            onLanguageSelected = onLanguageSelected,
            selectedSpeed = selectedSpeed,
            onSpeedSelected = onSpeedSelected,
            onDismiss = onDismiss,
            areSubtitlesEnabled = areSubtitlesEnabled,
            onToggleSubtitles = onToggleSubtitles,
        )
    }
}

/**
 * Lays out the sections top to bottom in one vertically scrolling column, and each chip row
 * scrolls sideways on its own state. Highlights are recomputed from the parameters on each
 * recomposition, so a tap changes nothing visible until the caller updates the matching argument.
 */
@Composable
private fun PlayerSettingsDialogContent(
    availableQualities: List<VideoQuality>,
    languages: List<AudioTrack>,
    selectedLanguage: AudioTrack?,
    selectedQuality: VideoQuality?,
    subtitlesList: Map<String, String>?,
    onSubSelected: (Pair<String, String>) -> Unit,
    onQualitySelected: (VideoQuality?) -> Unit,
    onLanguageSelected: (AudioTrack) -> Unit,
    selectedSpeed: Float,
    onSpeedSelected: (Float) -> Unit,
    onDismiss: () -> Unit,
    areSubtitlesEnabled: State<Boolean>,
    onToggleSubtitles: () -> Unit,
) {
    val systemUiController = rememberSystemUiController()
    val scope = rememberCoroutineScope()
    val systemBarsColor = gray1000
    // SideEffect runs after every successful composition, so the system bars are set to gray1000
    // with light icons (darkIcons = false) each time this content recomposes, not just once.
    SideEffect {
        systemUiController.setSystemBarsColor(
            color = systemBarsColor,
            darkIcons = false,
        )
    }

    // Auto is not one of the stream's qualities; it is a synthetic entry built on each composition
    // with the localized label and isAuto set, and it maps to a null selection.
    val autoOption: VideoQuality = VideoQuality(
        label = stringResource(R.string.player_settings_daialog_auto),
        isAuto = true,
    )

    // Auto always comes first, followed by availableQualities in the given order; with an empty
    // list only the Auto chip is shown.
    val fullList: List<VideoQuality> =
        listOf(autoOption) + availableQualities

    // The quality and speed rows use separate states so that each keeps its own horizontal
    // position; the outer column and the language row remember their states inline.
    val scrollState: ScrollState = rememberScrollState()
    val speedScrollState: ScrollState = rememberScrollState()

    // main content
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color1C1C1E)
            .padding(all = 16.dp)
            .verticalScroll(state = rememberScrollState()),
    ) {

        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 16.dp,
                    vertical = 12.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the title all the width left over after the close icon, so Center
            // alignment centers it within that span, not across the full row.
            AutoText(
                text = stringResource(R.string.player_settings_dialog_title),
                modifier = Modifier.weight(1f),
                color = dialogPrimaryColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
            // The size is set before clickable and padding, so the whole 24dp square responds to
            // taps while the inner padding shrinks the drawn icon to 16dp.
            Image(
                painter = painterResource(id = R.drawable.ic_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .size(size = 24.dp)
                    .clickable(onClick = onDismiss)
                    .padding(all = 4.dp),
                alignment = Alignment.Center,
                colorFilter = ColorFilter.tint(color = dialogPrimaryColor),
            )
        }

        /** Adaptive video quality */
        AutoText(
            text = stringResource(R.string.player_settings_dialog_quality_title),
            color = dialogPrimaryColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState)
                .padding(
                    vertical = 12.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A chip is highlighted when the selection is null and the chip is Auto, or when its
            // label equals the selected label and it is not Auto. Example: a selectedQuality
            // labelled 720p lights only the 720p chip, and a selection whose label matches no chip
            // lights nothing, because Auto needs null.
            fullList.forEach { quality: VideoQuality ->

                val isSelected: Boolean =
                    (selectedQuality == null && quality.isAuto) ||
                            (selectedQuality?.label == quality.label && !quality.isAuto)


                // Tapping Auto sends null rather than the Auto object, which is the same value
                // that makes Auto highlighted above. Because clickable comes before background,
                // the touch area is the whole 76 by 44 dp box.
                Box(
                    modifier = Modifier
                        .height(44.dp)
                        .width(76.dp)
                        .clickable(
                            onClick = { onQualitySelected(if (quality.isAuto) null else quality) }
                        )
                        .background(
                            color = if (isSelected) brand600 else gray600,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(vertical = 12.dp)
                    ,
                    contentAlignment = Alignment.Center,
                ) {
                    AutoText(
                        text = quality.label,
                        color = if (isSelected) dialogSecondaryColor else dialogPrimaryColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // The toggle passes the flipped value, but here that value is only logged.
        // onToggleSubtitles takes no argument, so the caller decides the new state and feeds it
        // back through areSubtitlesEnabled.
        SubtitleToggle(
            checked = areSubtitlesEnabled,
            onCheckedChange = { it: Boolean ->
                Log.d("PlayerSettingsDialog", "onSubtitlesToggleChanged: $it")
                onToggleSubtitles()
            }
        )

        // The list state is created before the list exists, so it is present even when there is no
        // subtitle map and is kept when the list is rebuilt.
        val scrollSub = rememberLazyListState()

        /** Subtitle options sorted by their display label */
        val reordered = reorderList(subtitlesList)

        /** Get index of the subtitle language */
        val index = remember(reordered, selectedSubtitleLanguage.value) {
            // The remember is keyed on both the list and the shared selection, so the search
            // reruns only when one of them changes; a null list yields 0.
            if (reordered != null) {
                // indexOfFirst returns -1 when no code matches, takeIf turns that into null, and
                // the elvis falls back to 0. Example: for items ordered with codes de, en, fr, a
                // selection of "fr" gives 2 and a selection of "ja" gives 0.
                reordered.indexOfFirst { it.code ==  selectedSubtitleLanguage.value }.takeIf { it >= 0 } ?: 0
            } else 0
        }

        // The effect restarts whenever index changes, so the row jumps without animation to the
        // selected subtitle on first display and after each new selection. scrollToItem suspends,
        // which is why it runs inside an effect.
        LaunchedEffect(index) {
            scrollSub.scrollToItem(index)
        }

        // When subtitles are disabled, every item is drawn at half opacity, but the items stay in
        // the row and still receive onSubSelected.
        val alpha = if (areSubtitlesEnabled.value) 1f else 0.5f

        // A null map, which reorderList returns as null, skips the whole row; an empty map gives a
        // row with no items.
        reordered?.let { list: List<SubtitleItem> ->
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                state = scrollSub,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each item is given the whole list, its own position i and the computed index,
                // together with alpha and the enabled state.
                itemsIndexed(list) { i: Int, item: SubtitleItem ->
                    SubtitleItemContent(
                        items = list,
                        i = i,
                        selectedIndex = index,
                        areSubtitlesEnabled = areSubtitlesEnabled,
                        onSubSelected = onSubSelected,
                        alpha = alpha,
                    )
                }
            }
        }

        /** Playback speed */
        Spacer(modifier = Modifier.height(8.dp))
        AutoText(
            text = stringResource(R.string.player_settings_dialog_speed_title),
            color = dialogPrimaryColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(speedScrollState)
                .padding(
                    vertical = 12.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The speeds are fixed, and matching uses exact Float equality, so a selectedSpeed
            // such as 1.1f highlights no chip.
            listOf(1f, 1.25f, 1.5f, 2f)
                .forEach { speed: Float ->
                    val isSelected = selectedSpeed == speed
                    Box(
                        modifier = Modifier
                            .height(44.dp)
                            .width(76.dp)
                            .clickable { onSpeedSelected(speed) }
                            .background(
                                color = if (isSelected) brand600 else gray600,
                                shape = RoundedCornerShape(6.dp)
                            )
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label comes from Float.toString, so 1f shows as "1.0x", 1.25f as
                        // "1.25x" and 2f as "2.0x".
                        AutoText(
                            text = "${speed}x",
                            color = if (isSelected) dialogSecondaryColor else dialogPrimaryColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
        }

        /** Playback languages */
        if (languages.size > 1) {
            // This branch is reached only with at least two tracks; with zero or one, both the
            // heading and the row are omitted, as in the preview with its single EN track.
            Spacer(modifier = Modifier.height(12.dp))
            AutoText(
                text = stringResource(R.string.player_settings_dialog_language_title),
                color = dialogPrimaryColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The scroll state is remembered inside the if, so it is discarded whenever the
            // section disappears and starts at the left again when the section returns.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(
                        vertical = 12.dp,
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // Tracks are matched by their language field, not by identity or position, so two
                // tracks that share a language are both highlighted. A null selectedLanguage
                // highlights nothing unless a track's language is itself null.
                languages
                    .forEach { language ->
                        val isSelected = selectedLanguage?.language == language.language
                        Box(
                            modifier = Modifier
                                .height(44.dp)
                                .width(76.dp)
                                .clickable { onLanguageSelected(language) }
                                .background(
                                    color = if (isSelected) brand600 else gray600,
                                    shape = RoundedCornerShape(6.dp),
                                )
                                .padding(vertical = 12.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            AutoText(
                                text = language.label,
                                color = if (isSelected) dialogSecondaryColor else dialogPrimaryColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
            }
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF0B0B0D
)
/**
 * Renders the content with fixed sample data: two non-auto qualities with a null selection, so
 * Auto is highlighted; a null subtitle map, so there is no subtitle row; and one audio track, so
 * the language section is hidden. A speed of 1f highlights the first speed chip.
 */
@Composable
fun Preview_PlayerSettingsDialog() {
    Surface {
        PlayerSettingsDialogContent(
            availableQualities = listOf(
                com.ralvofen.kinolenta.ui.player.VideoQuality(
                    720,
                    1280,
                    720,
                    "720p",
                    100,
                    24,
                    false
                ),
                com.ralvofen.kinolenta.ui.player.VideoQuality(
                    360,
                    1280,
                    720,
                    "360p",
                    100,
                    24,
                    false
                ),
            ),
            languages = listOf(
                com.ralvofen.kinolenta.ui.player.AudioTrack(
                    "EN",
                    0,
                    "Original",
                    "EN",
                    true
                )
            ),
            selectedLanguage = com.ralvofen.kinolenta.ui.player.AudioTrack(
                "EN",
                0,
                "Original",
                "EN",
                true
            ),
            subtitlesList = null,
            onSubSelected = {},
            onQualitySelected = {},
            onLanguageSelected = {},
            selectedSpeed = 1f,
            onSpeedSelected = {},
            areSubtitlesEnabled = remember { mutableStateOf(true) },
            onToggleSubtitles = {},
            selectedQuality = null,
            onDismiss = {},
        )
    }
}

/**
 * Draws a switch from two boxes: a pill-shaped track whose color animates between brand600 and a
 * fixed off color, and a white circular thumb moved by an animated horizontal offset. It holds no
 * checked state of its own. A tap calls onCheckedChange with the inverse of checked.value, and the
 * thumb moves only after the caller changes checked.
 */
@Composable
fun SubtitleToggle(
    checked: State<Boolean>,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val toggleWidth = 48.dp
    val toggleHeight = 28.dp
    val toggleInset = 4.dp
    val thumbSize = 20.dp

    val trackColor by animateColorAsState(
        if (checked.value) brand600 else Color(0xFFBDBDBD),
        label = "TrackColor"
    )

    // The direction comes from BidiFormatter's right-to-left check for the first configured
    // locale, not from Compose's layout direction.
    val layoutDirection =
        BidiFormatter.getInstance(LocalConfiguration.current.locales[0]).isRtlContext

    // Travel is 48 - 20 - 2 * 4 = 20dp, converted to pixels because graphicsLayer translation is
    // measured in pixels; at a density of 2.0 that is 40px.
    val travel = with(LocalDensity.current) {
        (toggleWidth - thumbSize - toggleInset * 2).toPx()
    }

    // In a right-to-left locale the offset is negated, so the thumb moves leftward; when the
    // switch is off the target is 0 and the thumb rests at its padded start position.
    val dir = if (layoutDirection) -1f else 1f
    val target = if (checked.value) travel * dir else 0f
    // animateFloatAsState animates from the current offset toward the target, so a quick second
    // tap reverses the thumb mid-way instead of jumping.
    val offset by animateFloatAsState(target, label = "ThumbOffset")

    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        AutoText(
            text = stringResource(R.string.player_settings_dialog_subtitles_title),
            color = dialogPrimaryColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )

        // clip comes before background and clickable, so both the fill and the touch area take the
        // pill shape from the 50 percent corners. indication = null removes the ripple, and the
        // interaction source is remembered so that it persists across recompositions.
        Box(
            modifier = Modifier
                .size(width = toggleWidth, height = toggleHeight)
                .clip(RoundedCornerShape(50))
                .background(trackColor)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) { onCheckedChange(!checked.value) },
            contentAlignment = Alignment.TopStart
        ) {
            // The inset padding is applied before size, so the 20dp thumb sits 4dp inside the
            // 28dp-high track (4 + 20 + 4 = 28). graphicsLayer shifts it at draw time without a
            // new layout pass.
            Box(
                modifier = Modifier
                    .padding(all = toggleInset)
                    .size(thumbSize)
                    .graphicsLayer { translationX = offset }
                    .background(Color.White, CircleShape)
            )
        }
    }
}

/**
 * Previews the switch in its off state with a no-op callback, so tapping it in the preview does
 * not move the thumb.
 */
@Composable
@Preview
private fun PreviewSubtitleToggle() {
    Surface {
        SubtitleToggle(
            checked = remember { mutableStateOf(false) },
            onCheckedChange = {},
        )
    }
}

/**
 * This function is composable only because it reads LocalContext to look up strings. Each key
 * becomes an item labelled with its localized language name when audioLanguageResources has an
 * entry for it, and with the raw key otherwise, while the map value is kept as the item's url.
 * Items are sorted by label in String natural order, which is case-sensitive, so labels starting
 * with an uppercase letter come before lowercase ones.
 */
@Composable
private fun reorderList(map: Map<String, String>?): List<SubtitleItem>? {
    // A null map returns null, so the caller hides the subtitle row instead of showing an empty
    // one.
    if (map == null) return null
    val context: Context = LocalContext.current
    return map.entries
        .map { entry: Map.Entry<String, String> ->
            val lang: String =
                audioLanguageResources[entry.key]?.let { context.getString(it) }
                    ?: entry.key
            SubtitleItem(
                label = lang,
                code = entry.key,
                url = entry.value,
            )
        }
        .sortedBy { it.label }
}
