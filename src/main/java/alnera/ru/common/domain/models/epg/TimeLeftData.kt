package alnera.ru.common.domain.models.epg

/**
 * Hours and minutes left of the programme on air.
 */
typealias TimeLeftData = alnera.ru.common.models.epg.TimeLeftData
