package alnera.ru.domain

/**
 * The video quality the user chose: automatic, high or low.
 */
enum class VideoQuality {
    AUTO,
    HIGH,
    LOW,
}
