/*
 * Declares suspending calls that store, read and delete the stored user account.
 */
package alnera.ru.common.data.database.daos.user

import alnera.ru.common.data.database.entities.user.UserEntity

interface UserDao {
    suspend fun insert(userEntity: UserEntity)

    suspend fun getUser(): UserEntity?

    suspend fun clear()
}
