/*
 * Maps a list index to the key computed for that item.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
