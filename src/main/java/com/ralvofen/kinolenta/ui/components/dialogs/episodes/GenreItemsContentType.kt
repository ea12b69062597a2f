/*
 * Turns a grid index into a content type by applying contentType to the title at that index in
 * items.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

import com.ralvofen.kinolenta.domain.models.titles.TitleData

private class GenreItemsContentType(
    private val contentType: (item: TitleData) -> Any?,
    private val items: List<TitleData>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
