/*
 * Draws one tab of a category strip inside a lazy list: the title text with a brand-coloured
 * underline beneath it. A tab counts as active when the pager's current page equals the category's
 * position in the full categories list, not its position in items. After layout, the title's
 * measured width is written to remembered state, and the underline width is computed from that
 * state. Tapping the tab sends the same categories position to onTabClick.
 */
package com.ralvofen.kinolenta.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.domain.models.categories.CategoryData
import com.ralvofen.kinolenta.ui.components.AutoText
import com.ralvofen.kinolenta.ui.theme.brand600
import com.ralvofen.kinolenta.ui.theme.textPrimary
import com.ralvofen.kinolenta.ui.theme.textSecondary

internal class CategoryTabsItemContent(
    private val items: List<CategoryData>,
    private val categories: List<CategoryData>,
    private val pagerState: PagerState,
    private val onTabClick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val category = items[i]
        // Looked up with equals and gives the first match, or -1 when the category is not in
        // categories; -1 never equals a page index, so such a tab never shows as active.
        val index = categories.indexOf(category)
        val isActive = pagerState.currentPage == index
        // Starts at 0.dp and is only set after layout, so an active tab first draws a 12.dp
        // underline and widens once the text has been measured.
        val textWidthDp = remember { mutableStateOf(0.dp) }

        val density = LocalDensity.current
        Column(
            modifier = Modifier
                .padding(end = 20.dp)
                .clickable(onClick = remember(onTabClick, index) { { onTabClick(index) } }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // An id of -1 marks the catch-all category, whose label comes from a string resource
            // rather than category.title.
            val baseTitle = if (category.id == -1) {
                stringResource(R.string.category_all)
            } else {
                category.title
            }

            AutoText(
                text = baseTitle,
                modifier = Modifier.padding(vertical = 8.dp)
                    .onGloballyPositioned(remember(density) {
                        { coordinates ->
                            // Track the rendered text width so the underline can match it
                            textWidthDp.value = with(density) { coordinates.size.width.toDp() }
                        }
                    }),
                color = if (isActive) {
                    textPrimary
                } else {
                    textSecondary
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Box(
                modifier = Modifier.height(2.dp)
                    .width(if (isActive) textWidthDp.value + 12.dp else 0.dp)
                    .background(brand600),
            )
        }
    }
}
