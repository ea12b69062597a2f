package alnera.ru.domain

/**
 * The state of a download: running, done, or failed.
 */
enum class DataStatus {
    LOADING,
    LOADED,
    ERROR,
}
