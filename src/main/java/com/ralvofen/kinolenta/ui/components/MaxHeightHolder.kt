/*
 * Holds one mutable Int, zero by default, that callers update in place.
 */
package com.ralvofen.kinolenta.ui.components

internal class MaxHeightHolder(var value: Int = 0)
