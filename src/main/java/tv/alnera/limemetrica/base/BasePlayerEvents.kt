package tv.alnera.limemetrica.base

/**
 * Events of this area are reported by name through reportEvent; the area has no event of its own
 * that a caller reports.
 */
interface BasePlayerEvents
