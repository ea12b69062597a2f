package alnera.ru.common.domain.models.epg

/**
 * Whether a programme is on air, in the archive window or not yet shown.
 */
enum class TimeStatus {
    Current, Past, Future
}
