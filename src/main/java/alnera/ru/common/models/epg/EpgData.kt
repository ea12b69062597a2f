/*
 * A programme of the older guide, mutable in place, with its channel, on-air flag, time left,
 * formatted start and end, and progress; isPast trusts isCurrent first, then compares timeStop
 * with the device clock.
 */
package alnera.ru.common.models.epg

data class EpgData(
    var id: Long,
    var timeStart: Long = 0L,
    var timeStop: Long = 0L,
    var title: String = "",
    var description: String? = null,
    var rating: Int? = null,
    var adCode: String? = null,
    var previewUrl: String? = null,
    var channelId: Long,
    var isCurrent: Boolean = false,
    val timeLeftData: TimeLeftData?,
    val startProgramTime: String = "",
    val endProgramTime: String = "",
    var progress: Int? = 0
) {
    /** The programme has ended. */
    fun isPast(): Boolean = !isCurrent && timeStop <= System.currentTimeMillis()
}
