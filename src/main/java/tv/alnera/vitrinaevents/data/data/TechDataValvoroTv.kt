package tv.alnera.vitrinaevents.data.data

/**
 * What the analytics SDK reports of the app and the device in every event.
 */
data class TechDataValvoroTv(
    val appKey: String,
    val appVer: String?,
    val uid: String,
    val viewType: String,
    val subtitles: Boolean,
    val region: String?,
    val deviceId: String,
    val hardId: String,
    val userAgent: String,
    val gaId: String,
    val userMinutes: Long,
    val tvMode: Boolean
)
