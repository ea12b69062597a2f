package tv.alnera.hbb.utils

import android.content.Context
import android.net.Uri

/**
 * Fills the overlay's VAST URL template: {IDFA} with the advertising id and {FTS} with the
 * player's timestamp, both URL-encoded.
 */
class UrlGenerator(
    private val idfa: String,
    private val context: Context
) {

    fun getUrl(url: String, fts: Long): String =
        url.replace("{IDFA}", Uri.encode(idfa)).replace("{FTS}", fts.toString())
}
