package com.ralvofen.kinolenta.ui.screens.main

/**
 * Default per-item lambda that yields `null` for every item.
 */
private val CategoryTabsNullKey: (Any?) -> Any? = { null }
