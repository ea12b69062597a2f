package alnera.ru.common.domain.repositories.presets

/**
 * The app's stored settings that the newer classes read.
 */
interface PresetsRepository {
    /** How many addresses the API's host resolved to at most (1 before the first lookup). */
    fun getInetAddressesCount(): Int

    fun saveInetAddressesCount(count: Int)
}
