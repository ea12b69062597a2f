package alnera.ru.common.models.enums

/**
 * The gender the user gave in the profile, if any.
 */
enum class UserGender {
    MALE, FEMALE, NOT_SELECTED
}
