/*
 * The time a programme has left, split into whole hours and minutes.
 */
package alnera.ru.common.models.epg

data class TimeLeftData(
    val hours: Int,
    val minutes: Int
)
