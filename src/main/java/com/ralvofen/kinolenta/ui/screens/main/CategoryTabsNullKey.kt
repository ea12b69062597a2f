package com.ralvofen.kinolenta.ui.screens.main

/**
 * Default per-item lambda that yields `null` for every item.
 */
internal val CategoryTabsNullKey: (Any?) -> Any? = { null }
