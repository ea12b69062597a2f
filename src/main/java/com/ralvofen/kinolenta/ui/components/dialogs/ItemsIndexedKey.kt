/*
 * Builds a per-index key function that looks up the item and passes both to key.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

internal inline fun itemsIndexedKey(
    crossinline key: (index: Int, item: SubtitleItem) -> Any,
    items: List<SubtitleItem>,
): (Int) -> Any = { index ->
    key(index, items[index])
}
