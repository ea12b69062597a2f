package alnera.ru.common.data.database.entities.config

/**
 * The document links of the stored client settings.
 */
data class DocumentEntityData(
    val userAgreementUrl: String?,
    val privacyPolicyUrl: String?,
)
