package alnera.ru.domain.models.epg

/**
 * A programme of the guide, as the programme guide repository gives it.
 */
typealias EpgData = alnera.ru.common.domain.models.epg.EpgData
