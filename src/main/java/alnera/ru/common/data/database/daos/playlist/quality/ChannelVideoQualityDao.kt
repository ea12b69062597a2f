package alnera.ru.common.data.database.daos.playlist.quality

/**
 * A DAO of the newer database that no built code queries yet.
 */
interface ChannelVideoQualityDao
