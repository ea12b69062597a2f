/*
 * A key function that ignores its argument and always returns null.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

private object GenreItemsDefaultKey : (Any) -> Any? {
    override fun invoke(index: Any): Any? = null
}
