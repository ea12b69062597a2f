package alnera.ru.common.data.database.entities.config

/**
 * The client settings the newer screens keep, a row of the `config` table: the settings' hash, the
 * difference between device and server clocks in milliseconds, the share text and the documents.
 */
data class ConfigEntity(
    val hashSum: String,
    val timeDiff: Long,
    val shareText: String?,
    val userAgreementUrl: String?,
    val privacyPolicyUrl: String?,
)
