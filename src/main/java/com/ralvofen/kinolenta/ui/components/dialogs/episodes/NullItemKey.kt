/*
 * A key function that returns null for every item given.
 */
package com.ralvofen.kinolenta.ui.components.dialogs.episodes

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
