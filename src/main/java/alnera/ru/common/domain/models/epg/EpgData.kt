package alnera.ru.common.domain.models.epg

/**
 * A programme as the screens show it: raw times in milliseconds, their "HH:mm" forms, its status,
 * time left and progress while on air.
 */
data class EpgData(
    val id: Long,
    val timeStart: Long,
    val timeStop: Long,
    val title: String,
    val description: String,
    val rating: Int?,
    val adCategoryCode: String?,
    val previewUrl: String?,
    val channelId: Long,
    val timeStatus: TimeStatus,
    val videoUrl: String,
    val timeLeft: TimeLeftData?,
    val timeStartFormat: String,
    val timeStopFormat: String,
    val progress: Int?,
    val mskDateTimeStart: String,
    val genre: String,
    val isPlaceholder: Boolean,
) {
    /** The programme's preview picture (the legacy screens' name for it). */
    val epgPreview: String?
        get() = previewUrl
}
