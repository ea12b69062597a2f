package tv.alnera.adsmodule.netwoking

/**
 * The server's answer to an ads request that brought no ads: its status and message.
 */
data class ResponseData(
    val code: Int,
    val message: String,
)
