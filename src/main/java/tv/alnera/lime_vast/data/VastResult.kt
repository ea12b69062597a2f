package tv.alnera.lime_vast.data

/**
 * The in-line ad of a VAST answer: its id and title, the linear creative's duration (ms, 0 when
 * none), its media file, click-through and impression URLs, and the VAST text itself.
 */
data class VastResult(
    val adId: String,
    val adTitle: String,
    val durationMs: Long,
    val mediaFiles: List<String>,
    val clickThrough: String?,
    val impressions: List<String>,
    val vast: String
)
