package alnera.ru.domain

/**
 * One-time hints: each is shown until it is completed (PresetsRepository.completeTrigger).
 */
enum class Trigger {
    /** The locked premium quality offered in the quality list. */
    QUALITY,
}
