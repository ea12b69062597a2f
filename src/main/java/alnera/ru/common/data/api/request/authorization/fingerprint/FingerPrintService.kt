/*
 * Posts the fingerprint data as the request body with the given headers; the answer stays a raw
 * body, which AuthorizeRemoteSource.sendFingerprint never reads.
 */
package alnera.ru.common.data.api.request.authorization.fingerprint

import alnera.ru.common.domain.models.RequestFingerprintData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface FingerPrintService {
    @POST("fingerprint")
    suspend fun sendFingerprint(@HeaderMap headers: Map<String, String>, @Body body: RequestFingerprintData): Response<ResponseBody>
}
