package alnera.ru.common.data.database.entities.user

/**
 * The account logged in on this device, a row of the `user` table.
 */
data class UserEntity(
    val id: Long,
    val email: String,
)
