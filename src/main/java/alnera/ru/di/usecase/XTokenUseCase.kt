package alnera.ru.di.usecase

import alnera.ru.AuthorizeLocalSource
import javax.inject.Inject

/**
 * The X-Token header of the API's requests: the account's token once one logged in, else the
 * device profile's.
 */
class XTokenUseCase @Inject constructor(
    private val authorizeLocalSource: AuthorizeLocalSource,
) {
    fun getHeaders(headers: Map<String, String>): Map<String, String> =
        headers + (X_TOKEN to authorizeLocalSource.getMainToken().ifEmpty { authorizeLocalSource.getProfileToken() })

    private companion object {
        const val X_TOKEN = "X-Token"
    }
}
