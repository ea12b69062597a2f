package alnera.ru.ctv.ui.debug

import org.json.JSONObject

/**
 * The network lines of a problem report, from the info request's answer ({CLIENT_IP, SERVER_NAME,
 * SERVER_TIME}, and PROVIDER and LOCATION when it has them); what the answer lacks is empty.
 */
class DebugInfo(ipInfo: String) {
    private val info = runCatching { JSONObject(ipInfo) }.getOrDefault(JSONObject())

    fun getIP(): String = info.optString("CLIENT_IP")

    /** "stub-server-1 (1797440683)": the server and its time. */
    fun getServerNameWithTime(): String = "${info.optString("SERVER_NAME")} (${info.optString("SERVER_TIME")})"

    fun getServiceProvider(): String = info.optString("PROVIDER")

    fun getLocation(): String = info.optString("LOCATION")
}
