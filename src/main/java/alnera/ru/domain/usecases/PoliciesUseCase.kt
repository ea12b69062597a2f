package alnera.ru.domain.usecases

import io.reactivex.Single

import alnera.ru.domain.config.ConfigRepository

/**
 * The addresses of the privacy policy and the user agreement, from the stored client settings
 * (empty when the settings name none).
 */
class PoliciesUseCase(
    private val configRepository: ConfigRepository,
) {
    fun getPrivacyPolicy(): Single<String> = configRepository.getDocsData().map { it.privacyPolicyUrl.orEmpty() }

    fun getUserAgreement(): Single<String> = configRepository.getDocsData().map { it.userAgreementUrl.orEmpty() }
}
