package alnera.ru.common.data.database.daos.billing

/**
 * A DAO of the newer database that no built code queries yet.
 */
interface BillingDao
