package alnera.ru.domain.models.config

import com.squareup.moshi.Json

/**
 * Links of the user agreement and the privacy policy, one row of `docs_data`.
 */
data class DocsData(
    @Json(name = "id")
    val id: Long = 0L,
    @Json(name = "user_agreement")
    val userAgreementUrl: String? = null,
    @Json(name = "privacy_policy")
    val privacyPolicyUrl: String? = null,
)
