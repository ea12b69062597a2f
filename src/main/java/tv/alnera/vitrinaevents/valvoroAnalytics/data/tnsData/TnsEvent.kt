/*
 * Fills {{TNS_...}} placeholders in a URL parameter string with the matching fields of the held
 * TnsData, inserting each value's toString text without URL-encoding.
 */
package tv.alnera.vitrinaevents.valvoroAnalytics.data.tnsData

open class TnsEvent(
    private val tnsData: TnsData
) {

    fun generateUrl(urlParamsStr: String): String {
        val mapField = mapOf(
            "fts" to tnsData.tnsFTS,
            "vts" to tnsData.tnsVTS,
            "dvtp" to tnsData.tnsDVTP,
            "advid" to tnsData.tnsADVID,
            "idfa" to tnsData.tnsIDFA,
            "dvid" to tnsData.tnsDVID,
            "mac" to tnsData.tnsMAC,
            "app" to tnsData.tnsAPP
        )

        var newStr = urlParamsStr

        val pattern = Regex("TNS_[A-Z]+")
        // Splitting on every brace leaves placeholder names as separate pieces: "a={{TNS_FTS}}"
        // yields "a=", "", "TNS_FTS", "", "", and only "TNS_FTS" passes the filter, giving key
        // "fts".
        val listOfParams = urlParamsStr.split("{", "}").filter {
            pattern.containsMatchIn(it)
        }
        listOfParams.forEach {
            val oldStr = "{{$it}}"
            val value = it
                .replace("TNS_","")
                .lowercase()

            // A name not in mapField is dropped. For example, {{TNS_FTS}} becomes tnsFTS.
            newStr = newStr.replace(oldStr, mapField[value]?.toString() ?: "")
        }

        return newStr
    }

}
