package tv.alnera.vitrinaevents.valvoroAnalytics.data.tnsData

/**
 * The values of a TNS counter URL: first and current view timestamps, device type, advertising
 * and device ids, MAC and application.
 */
data class TnsData(
    val tnsFTS: Long,
    val tnsVTS: Long,
    val tnsDVTP: String,
    val tnsADVID: String,
    val tnsIDFA: String,
    val tnsDVID: String,
    val tnsMAC: String,
    val tnsAPP: String
)
