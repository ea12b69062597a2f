package tv.alnera.vitrinaevents

/**
 * The technical analytics of the player: the installation's analytics id (once the analytics SDK
 * is built, empty before) and whether subtitles are on.
 */
object TechAnalytics {
    @JvmStatic
    fun getUid(): String = ValvoroTv.techData?.uid.orEmpty()

    @JvmStatic
    @Volatile
    var subtitleMode: Boolean = false
}
