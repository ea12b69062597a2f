/*
 * Fetches a channel's socio-demographic profile over HTTP and stores it in the local Room
 * database, reporting progress to TechAnalytics. requestSocDem starts work on the IO dispatcher
 * and returns at once. That work rewrites the URL's identity parameters, sends a bearer-authorized
 * request and parses the JSON body with Moshi. Unless the status reports no info, it passes the
 * result to insertToDb, which replaces the channel's main record and age/sex rows in one
 * transaction. Failures are only logged or sent as analytics events, and nothing is returned or
 * rethrown to the caller.
 */
package ru.alnera.ads.api.data.repository.socDem

import android.net.Uri

import androidx.room.withTransaction

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Request

import ru.alnera.ads.api.data.ApiClient
import ru.alnera.ads.api.data.database.AdsDatabase
import ru.alnera.ads.api.data.models.mappers.toSocDemEntity
import ru.alnera.ads.api.data.models.mappers.toSocioDemographicsEntityList
import ru.alnera.ads.api.data.models.parsers.socDem.SocDemBodyParser
import ru.alnera.ads.api.data.models.parsers.valvoro.DataForSocDemParser
import ru.alnera.ads.api.data.models.utils.Utils
import ru.alnera.ads.utils.AdsLogger

import tv.alnera.vitrinaevents.TechAnalytics
import tv.alnera.vitrinaevents.valvoroAnalytics.data.valvoroData.ValvoroEnum

/**
 * Query parameter names whose values replaceSocDemUrlParams overwrites with the app's own
 * identifiers.
 */
private const val MH_VTR_ID_KEY = "mh_vtr_id"
private const val APPLICATION_ID_KEY = "application_id"
private const val AUTHORIZATION_HEADER_NAME = "Authorization"
private const val BEARER_TOKEN = "Bearer"
/**
 * Status value meaning the server has no profile for this request; such responses are not stored.
 */
private const val REQUEST_STATUS_NO_INFO = "no_info"
private const val TAG_LOG_SOC_DEM_REMOTE = "ads_soc_dem_remote"

internal class SocDemRemoteSource(
    private val adsDataBase: AdsDatabase,
) {

    /**
     * Built once per instance; the reflective Kotlin adapter factory lets Moshi map
     * SocDemBodyParser without generated adapters.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    fun requestSocDem(dataForSocDem: DataForSocDemParser, channelId: Int) {
        // A new unscoped coroutine is started for each call, so callers cannot await or cancel it
        // and only see the outcome through the database.
        CoroutineScope(Dispatchers.IO).launch {

            val url = replaceSocDemUrlParams(dataForSocDem.socApiUrl)

            val okHttpClient = ApiClient().okHttpClient

            try {
                val request = Request.Builder()
                    .url(url)
                    .header(
                        name = AUTHORIZATION_HEADER_NAME,
                        value = "$BEARER_TOKEN ${dataForSocDem.bearerToken}"
                    )
                    .build()

                // The request event is sent before the call, so each attempt is counted even if
                // execute then throws.
                TechAnalytics.sendValvoroAdEvent(ValvoroEnum.SOC_DEM_REQUEST, channelId, socDemUrl = url)
                // execute blocks this IO thread; use closes the response on every path out of the
                // block, including the early return.
                okHttpClient.newCall(request).execute().use { response ->
                    try {
                        if (response.isSuccessful.not()) {
                            TechAnalytics.sendValvoroAdEvent(
                                ValvoroEnum.SOC_DEM_ERROR,
                                channelId,
                                errorText = "response not successful",
                                socDemUrl = url
                            )

                            AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "requestSocDem: Fail")
                            // Leaves only the use block, so nothing is stored and the outer catch
                            // blocks are not reached.
                            return@use
                        }

                        // string() reads the whole body once; a null or empty body takes the error
                        // branch below.
                        val responseBody = response.body?.string()
                        if (!responseBody.isNullOrEmpty()) {
                            // The raw JSON goes into the load event Base64-encoded before parsing,
                            // so it is reported even if parsing fails afterwards.
                            TechAnalytics.sendValvoroAdEvent(
                                ValvoroEnum.SOC_DEM_LOAD,
                                channelId,
                                socDemUrl = url,
                                base64 = Utils.encodeJsonToBase64(responseBody)
                            )

                            val jsonAdapter =
                                moshi.adapter<SocDemBodyParser>(SocDemBodyParser::class.java)
                            val socDemData: SocDemBodyParser? = jsonAdapter.fromJson(responseBody)
                            // A null parse result or the no-info status is only logged: no error
                            // event is sent and any previously cached data stays as it was.
                            if (socDemData == null || socDemData.status == REQUEST_STATUS_NO_INFO) {
                                AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "requestSocDem: responseBody == null || status == no_info")
                            } else {
                                insertToDb(socDemData, channelId, dataForSocDem)
                                AdsLogger.d(tag = TAG_LOG_SOC_DEM_REMOTE, message = "requestSocDem: Success")
                            }
                        } else {
                            TechAnalytics.sendValvoroAdEvent(
                                ValvoroEnum.SOC_DEM_ERROR,
                                channelId,
                                errorText = "response body is empty",
                                socDemUrl = url
                            )

                            AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "requestSocDem: responseBody == null")
                        }
                    } catch (e: Exception) {
                        // Parsing and database exceptions end here and are only logged, so the
                        // outer handlers and their error event are not reached.
                        AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "parseSocDem: Exception = ${e.message}")
                    }
                }
            } catch (e: IOException) {
                // IOException raised by execute is reported as an error event; other exceptions in
                // the catch below are only logged.
                TechAnalytics.sendValvoroAdEvent(
                    ValvoroEnum.SOC_DEM_ERROR,
                    channelId,
                    errorText = e.message,
                    socDemUrl = url
                )

                AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "requestSocDem: IOException = ${e.message}")
            } catch (e: Exception) {
                AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "requestSocDem: Exception = ${e.message}")
            }
        }
    }

    /**
     * Rebuilds the URL from scheme, authority and path, then copies each query parameter by name,
     * replacing the values of mh_vtr_id and application_id. For example, ?mh_vtr_id=x&q=1 becomes
     * ?mh_vtr_id=<uid>&q=1. Any fragment is not copied. A name repeated in the query keeps only
     * its first value, because queryParameterNames yields each name once and getQueryParameter
     * returns the first match.
     */
    private fun replaceSocDemUrlParams(socApiUrl: String): String {
        val originalUri = Uri.parse(socApiUrl)

        val newUriBuilder = Uri.Builder()
            .scheme(originalUri.scheme)
            .authority(originalUri.authority)
            .path(originalUri.path)

        for (param in originalUri.queryParameterNames) {
            when (param) {
                MH_VTR_ID_KEY -> newUriBuilder.appendQueryParameter(param, TechAnalytics.uid)
                APPLICATION_ID_KEY -> newUriBuilder.appendQueryParameter(param, TechAnalytics.applicationId)
                else -> newUriBuilder.appendQueryParameter(param, originalUri.getQueryParameter(param))
            }
        }

        return newUriBuilder.build().toString()
    }

    private suspend fun insertToDb(
        socDemData: SocDemBodyParser,
        channelId: Int,
        dataForSocDem: DataForSocDemParser,
    ) {
        val parsedExpiryDate = Utils.parseExpiryDate(socDemData.expiryDate)

        AdsLogger.e(tag = TAG_LOG_SOC_DEM_REMOTE, message = "insertToDb: socDemData = $socDemData")

        // Both replacements share one transaction, so a channel's main record and its age/sex rows
        // are committed together or not at all.
        adsDataBase.withTransaction(block = {
            adsDataBase.socDemDao().replace(
                entity = socDemData.toSocDemEntity(channelId, parsedExpiryDate),
            )
            adsDataBase.socioDemographicsDao().replace(
                entityList = socDemData.toSocioDemographicsEntityList(
                    channelId,
                    dataForSocDem
                ),
                channelId = channelId
            )
        })
    }
}
