/*
 * Shows a modal bottom sheet that explains some titles need a subscription. It shows a horizontal
 * strip of posters from a paged flow, two lines of explanatory text and a list of subscriptions to
 * choose from. SubscriptionOnlyTitlesDialog collects the paging flow and caps the sheet at 80% of
 * the window height. It passes the items and a first-load error flag to
 * SubscriptionOnlyTitlesContent, which stacks the header, the posters, the texts and the
 * subscription list in one column. TitlesRow shows six grey tiles while the first page loads and
 * real posters after that.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.SubscriptionData
import com.ralvofen.kinolenta.domain.models.titles.TitleData
import com.ralvofen.kinolenta.ui.PreviewColors
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.components.SubscriptionList
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.dialogPrimaryColor
import com.ralvofen.kinolenta.ui.theme.gray1000
import com.ralvofen.kinolenta.ui.theme.gray200
import com.ralvofen.kinolenta.ui.theme.gray800
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.utils.SwipeDirection
import com.ralvofen.kinolenta.ui.utils.WithPreviewColors
import com.ralvofen.kinolenta.ui.utils.createImageRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * onClose is reached two ways: directly when the sheet is dismissed by swipe or outside tap, and
 * after the hide animation when the header's close icon is tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionOnlyTitlesDialog(
    titlesFlow: Flow<PagingData<TitleData>>,
    subscriptions: List<SubscriptionData>,
    onSubscriptionClick: (SubscriptionData) -> Unit,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded opens the sheet straight to its full height, so the height comes only
    // from the content and the 80% cap below.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Collecting here gives one LazyPagingItems that feeds both the error flag and the poster row.
    val items = titlesFlow.collectAsLazyPagingItems()
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current

    // containerSize is in pixels, so it is scaled first and then converted with the current
    // density; a 2000 px tall window at density 2.5 gives 1600 px, which is 640 dp.
    val maxHeight = with(density) { (windowInfo.containerSize.height * 0.8f).toDp() }

    // A transparent container and no drag handle leave the gradient Box below as the only visible
    // surface of the sheet.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        containerColor = Color.Transparent,
        dragHandle = null,
    ) {
        // The gradient goes from brand600 at the top to gray1000 at 40% of the height and stays
        // gray1000 below that. The rounded top corners shape the background only and do not clip
        // the children.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight)
                .background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0f to brand600,
                            0.4f to gray1000,
                        )
                    ),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // isError is true only when the initial refresh has failed; an error while appending
            // later pages keeps the poster row on screen.
            SubscriptionOnlyTitlesContent(
                modifier = Modifier,
                items = items,
                list = subscriptions,
                isError = items.loadState.refresh is LoadState.Error,
                onSubscriptionClick = onSubscriptionClick,
                onClose = { scope.launch { sheetState.hide() }.invokeOnCompletion { onClose() } },
            )
        }
    }
}

/**
 * Arranges the sheet body top to bottom and sets the navigation bar colors while it is shown.
 */
@Composable
private fun SubscriptionOnlyTitlesContent(
    modifier: Modifier = Modifier,
    items: LazyPagingItems<TitleData>,
    list: List<SubscriptionData>,
    isError: Boolean,
    onSubscriptionClick: (SubscriptionData) -> Unit,
    onClose: () -> Unit,
) {
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful recomposition, so the black bar with light icons is
    // applied again each time this content recomposes.
    SideEffect { systemUiController.setNavigationBarColor(Color.Black, darkIcons = false) }

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Header(onClose = onClose)
        Spacer(Modifier.height(16.dp))
        // When the first load has failed, only the poster row is left out; both 16 dp spacers
        // around it remain.
        if (!isError) {
            TitlesRow(items)
        }
        Spacer(Modifier.height(16.dp))
        AutoText(
            text = stringResource(R.string.subscriptions_only_dialog_description),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = gray200,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        // The direction is kept in remembered state, so it survives recomposition between drag
        // events of the same gesture.
        var swipeDirection by remember { mutableStateOf(SwipeDirection.UNKNOWN) }
        SubscriptionList(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .pointerInput(Unit) {
                    // The slop comes from the platform view configuration and is in pixels, the
                    // same unit as the drag offsets summed below.
                    val touchSlop = viewConfiguration.touchSlop
                    var dragAmountX = 0f
                    var dragAmountY = 0f

                    // Decides the drag direction once past the touch slop and consumes horizontal drags
                    detectDragGestures(
                        onDragStart = { swipeDirection = SwipeDirection.UNKNOWN; dragAmountX = 0f; dragAmountY = 0f },
                        onDragEnd = { swipeDirection = SwipeDirection.UNKNOWN },
                        onDragCancel = { swipeDirection = SwipeDirection.UNKNOWN },
                        onDrag = { change, offset ->
                            dragAmountX += offset.x
                            dragAmountY += offset.y

                            if (swipeDirection == SwipeDirection.UNKNOWN &&
                                (abs(dragAmountX) > touchSlop || abs(dragAmountY) > touchSlop)
                            ) {
                                // One axis must exceed the other by a factor of 1.5. A drag of 40
                                // px sideways and 20 px down becomes HORIZONTAL. A drag of 30 px
                                // sideways and 25 px down matches neither, so the direction stays
                                // UNKNOWN and is checked again on the next event.
                                swipeDirection = when {
                                    abs(dragAmountX) > abs(dragAmountY) * 1.5f -> SwipeDirection.HORIZONTAL
                                    abs(dragAmountY) > abs(dragAmountX) * 1.5f -> SwipeDirection.VERTICAL
                                    else -> SwipeDirection.UNKNOWN
                                }
                            }

                            if (swipeDirection == SwipeDirection.HORIZONTAL) {
                                // Only a drag classified as horizontal is consumed here. Once a
                                // direction is set, it holds until the drag ends or is cancelled.
                                change.consume()
                            }
                        }
                    )
                },
            list = list,
            onSubscriptionClick = { onSubscriptionClick(it) },
        )
        Spacer(Modifier.height(16.dp))
        AutoText(
            text = stringResource(R.string.subscriptions_only_dialog_subtitle),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = gray200,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun Header(onClose: () -> Unit) {
    // The end padding is 4 dp smaller than the start padding, which moves the close icon closer to
    // the edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 20.dp, end = 12.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the title all the width the close icon does not use, so the text is
        // centered within that space and not across the whole row.
        AutoText(
            text = stringResource(R.string.subscriptions_only_dialog_title),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            color = textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // The padding comes after clickable, so the whole 32 dp square reacts to taps while the
        // icon is drawn in a 16 dp tall area inside it.
        Image(
            painterResource(R.drawable.ic_dialog_close),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .clickable { onClose() }
                .padding(vertical = 8.dp),
            alignment = Alignment.Center,
            colorFilter = ColorFilter.tint(dialogPrimaryColor),
        )
    }
}

@Composable
private fun TitlesRow(items: LazyPagingItems<TitleData>) {
    // Only the initial refresh shows placeholders; loading further pages at the end of the row
    // leaves the existing posters in place.
    val isRefreshing = items.loadState.refresh is LoadState.Loading
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (isRefreshing) {
            // Six fixed tiles with keys built from their index fill the row while the first page
            // loads.
            items(
                count = 6,
                key = { index -> "placeholder_$index" },
            ) {
                PosterPlaceholder()
            }
        } else {
            // itemKey uses each title's id so posters keep their identity as pages arrive. Reading
            // items[index] also lets the paging library request the next page as the row scrolls
            // toward its end.
            items(
                count = items.itemCount,
                key = items.itemKey { it.id },
            ) { index ->
                val title = items[index]
                // A null title gives a null poster to createImageRequest. ic_placeholder is shown
                // while the image loads and when it fails.
                AsyncImage(
                    model = createImageRequest(LocalContext.current, title?.poster),
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = 78.dp, height = 100.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .border(
                            width = 1.dp,
                            brush = PreviewColors.frameBrush,
                            shape = RoundedCornerShape(12.dp)
                        ),
                    placeholder = painterResource(R.drawable.ic_placeholder),
                    error = painterResource(R.drawable.ic_placeholder),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

@Composable
internal fun PosterPlaceholder() {
    Box(
        modifier = Modifier
            .size(width = 78.dp, height = 100.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(gray800)
            .border(
                width = 1.dp,
                brush = PreviewColors.frameBrush,
                shape = RoundedCornerShape(12.dp)
            ),
    )
}

@Preview
@PreviewScreenSizes
@Composable
private fun SubscriptionOnlyTitlesPreview() {
    WithPreviewColors {
    }
}
