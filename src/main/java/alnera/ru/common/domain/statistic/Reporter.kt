package alnera.ru.common.domain.statistic

import alnera.ru.common.domain.utils.domainIp
import javax.inject.Inject
import tv.alnera.limemetrica.LimeMetrica
import tv.alnera.limemetrica.base.ConnectPoint

/**
 * Reports the newer classes' connections to the metrics.
 */
class Reporter @Inject constructor() {
    /**
     * An EPG request to host succeeded or failed with error; the host's address is looked up for
     * the event ("" when it can't be).
     */
    fun sendConnectEpg(host: String, isSuccess: Boolean, error: String?) {
        LimeMetrica.ConnectEvents.sendConnect(ConnectPoint.Epg, isSuccess, host, domainIp(host), error)
    }
}
