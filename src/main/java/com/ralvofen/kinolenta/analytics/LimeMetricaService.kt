/*
 * Posts one event body to the events path under the Retrofit base URL; the response is declared
 * without a body type.
 */
package com.ralvofen.kinolenta.analytics

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The analytics host's event intake. */
interface LimeMetricaService {
    @POST("events")
    suspend fun reportEvent(@Body body: RequestBody): Response<Void?>
}
