/*
 * Turns a grid index into an item key by applying key to the title at that index in items.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import com.ralvofen.kinolenta.domain.models.titles.TitleData

private class GenreItemsKey(
    private val key: (item: TitleData) -> Any?,
    private val items: List<TitleData>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
