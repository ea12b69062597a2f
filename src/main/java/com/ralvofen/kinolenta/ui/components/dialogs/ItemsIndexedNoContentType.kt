/*
 * Content-type function: reads items[index], so bad indexes throw, then always returns null.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

internal inline fun itemsIndexedNoContentType(items: List<SubtitleItem>): (Int) -> Any? {
    return { index ->
        items[index]
        null
    }
}
