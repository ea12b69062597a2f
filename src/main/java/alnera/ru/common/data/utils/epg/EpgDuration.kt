package alnera.ru.common.data.utils.epg

/**
 * How much programme guide a load asks for: today, today and tomorrow, or the archive days and the
 * days ahead.
 */
enum class EpgDuration {
    Daily, CurrentAndNextDaily, Dynamic
}
