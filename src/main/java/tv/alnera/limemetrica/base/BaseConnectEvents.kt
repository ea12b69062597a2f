package tv.alnera.limemetrica.base

/**
 * Events of this area are reported through LimeMetrica (its nested object of the same area) and
 * reportEvent.
 */
interface BaseConnectEvents
