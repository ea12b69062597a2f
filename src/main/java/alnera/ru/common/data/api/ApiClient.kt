/*
 * Builds the OkHttp clients and Retrofit instances for the app's backend hosts. The constructor
 * sets up a main client with the configured timeouts and, when TLSSocketFactory can be created, a
 * custom socket factory paired with the platform trust manager. It then derives an info client
 * whose call timeout grows with a stored address count, and starts a background DNS lookup that
 * may raise that count for ApiClient instances built later. Each Retrofit getter builds a new
 * instance on every call, all sharing one Moshi converter.
 */
package alnera.ru.common.data.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import alnera.ru.common.domain.repositories.presets.PresetsRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiClient(
    private val config: ApiClientConfig,
    private val mainDomain: String,
    private val presetsRepository: PresetsRepository,
) {

    /**
     * Shared by every Retrofit built here; addLast makes the reflective Kotlin adapter the last
     * choice, used only when no earlier adapter handles a type.
     */
    private val moshiConverterFactory = MoshiConverterFactory.create(
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    )

    /**
     * Assigned exactly once in init; the private setter keeps it read-only for outside callers.
     */
    lateinit var okHttpClient: OkHttpClient
        private set
    private val infoOkHttpClient: OkHttpClient

    init {
        // Platform default trust managers, so server certificates are still verified
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
        // Any of these three construction failures is logged and yields null, so the client falls
        // back to OkHttp's default socket factory instead of failing; other exceptions still
        // propagate out of the constructor.
        var sslSocketFactory = try {
            TLSSocketFactory()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            null
        } catch (e: KeyManagementException) {
            e.printStackTrace()
            null
        } catch (e: NullPointerException) {
            e.printStackTrace()
            null
        }
        val builder = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(config.timeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(config.timeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(config.timeout.toLong(), TimeUnit.SECONDS)
            .callTimeout(config.callTimeout.toLong(), TimeUnit.SECONDS)
        if (sslSocketFactory != null) {
            // OkHttp needs the trust manager alongside the factory, so the first platform trust
            // manager is passed for certificate checks.
            builder.sslSocketFactory(
                sslSocketFactory as SSLSocketFactory,
                trustManagers[0] as X509TrustManager
            )
        }
        okHttpClient = builder.build()

        val inetAddressesCount = presetsRepository.getInetAddressesCount()
        // newBuilder shares the main client's connection pool, dispatcher and TLS setup. Worked
        // example: timeout 10 and a stored count of 2 give a call timeout of 10*2*3+10 = 70
        // seconds. The count is read only here, so a later update by lookup affects only clients
        // built afterwards.
        infoOkHttpClient = okHttpClient.newBuilder()
            .connectTimeout(config.timeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(config.timeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(config.timeout.toLong(), TimeUnit.SECONDS)
            .callTimeout((config.timeout * inetAddressesCount * 3 + 10).toLong(), TimeUnit.SECONDS)
            .build()

        // Runs only after both clients exist, because lookup uses infoOkHttpClient.
        lookup()
    }

    /**
     * Fire-and-forget: the coroutine runs in a fresh IO scope that nothing cancels, and any
     * failure is only logged. The count is saved only when it is not lower than the stored one, so
     * this path never lowers it; stored 2 and 3 resolved addresses give 3, while 1 address leaves
     * 2.
     */
    private fun lookup() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = infoOkHttpClient.dns.lookup(mainDomain)
                if (result.size >= presetsRepository.getInetAddressesCount()) {
                    presetsRepository.saveInetAddressesCount(result.size)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every read builds a new Retrofit, so callers should create their service once and keep it;
     * the base URL ends in "/" as Retrofit requires.
     */
    val retrofit: Retrofit get() {
        return Retrofit.Builder()
            .addConverterFactory(moshiConverterFactory)
            .client(okHttpClient)
            .baseUrl("https://$mainDomain/api/v4/")
            .build()
    }

    val vodRetrofit: Retrofit get() {
        return Retrofit.Builder()
            .addConverterFactory(moshiConverterFactory)
            .client(okHttpClient)
            .baseUrl(VOD_URL)
            .build()
    }

    val fingerRetrofit: Retrofit get() {
        return Retrofit.Builder()
            .addConverterFactory(moshiConverterFactory)
            .client(okHttpClient)
            .baseUrl(FINGER_URL)
            .build()
    }

    /**
     * This is the only builder that uses infoOkHttpClient, so only info calls get the longer,
     * address-scaled call timeout.
     */
    fun getInfoRetrofit(): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(moshiConverterFactory)
            .client(infoOkHttpClient)
            .baseUrl(INFO_URL)
            .build()
    }
    fun getPushRetrofit(): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(moshiConverterFactory)
            .client(okHttpClient)
            .baseUrl(PUSH_URL)
            .build()
    }

    companion object {
        const val FINGER_URL = "https://finger.tvservice.example/internal/api/v1/"
        const val INFO_URL = "https://info.tvservice.example"
        const val VOD_URL = "https://vod.tvservice.example/film/"
        const val PUSH_URL = "https://notification.pushservice.example/api/v1/"
        private const val USER_AGENT = "User-Agent"
        private const val X_LHD_AGENT = "X-LHD-Agent"

        @JvmStatic
        fun getHeaderMap(xLHDAgent: String, userAgent: String): MutableMap<String, String> {
            val map = LinkedHashMap<String, String>()
            map[USER_AGENT] = userAgent
            map[X_LHD_AGENT] = xLHDAgent
            return map
        }
    }
}
