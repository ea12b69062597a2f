/*
 * Describes one quality option: its label, position value, and current and premium flags.
 */
package alnera.ru.ctv.Dialogs.qualityDialog

data class QualityData(val quality: String, val position: Int, val isCurrent: Boolean = false, val isPremium: Boolean = false)
