package alnera.ru.common.data.database.daos.playlist

/**
 * A DAO of the newer database that no built code queries yet.
 */
interface ChannelCacheDao
