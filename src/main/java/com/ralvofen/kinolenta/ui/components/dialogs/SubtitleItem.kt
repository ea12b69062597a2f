/*
 * One subtitle option: shown label, plus the code and url sent on selection.
 */
package com.ralvofen.kinolenta.ui.components.dialogs

internal data class SubtitleItem(
    val label: String,
    val code: String,
    val url: String
)
