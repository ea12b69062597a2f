/*
 * Builds an OkHttp client with fixed timeouts and GET requests that bypass the HTTP cache and
 * carry a User-Agent. The client's cookie jar persists cookies as Gson JSON in a private
 * SharedPreferences file, with one entry per request host. saveFromResponse merges each response's
 * cookies into that host's list, drops expired ones and writes the list back. loadForRequest reads
 * the list back and filters it. Both reach the store only through getCookieStorage, so the file
 * name and per-host layout must stay in step between them.
 */
package tv.alnera.lime_vast.okhttp

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class Client(
    private val context: Context,
) {

    private val cookieStorageKey = "COOKIE_STORAGE"

    fun getClient(): OkHttpClient {
        // A new builder runs on every call, so each returned client is separate, but all of them
        // share one cookie file.
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .cookieJar(object : CookieJar {
                // Cookies are keyed only by host; each stored cookie is then matched against the
                // request and its expiry before it is sent.
                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    return try {
                        // A host with no entry yields the empty default, which takes the
                        // empty-list branch below.
                        val cookies = getCookieStorage().getString(url.host, "")
                        return if (cookies.isNullOrEmpty()) {
                            ArrayList()
                        } else {
                            val type: Type = TypeToken.getParameterized(List::class.java, Cookie::class.java).type
                            val now = System.currentTimeMillis()
                            Gson().fromJson<List<Cookie>>(cookies, type)
                                .filter { it.expiresAt > now && it.matches(url) }
                        }
                    } catch (e: Exception) {
                        // Any read or parse failure, such as malformed stored JSON, sends no
                        // cookies instead of failing the request.
                        ArrayList()
                    }
                }

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    return try {
                        // Merges this response's cookies into the list stored for the host,
                        // replacing cookies with the same name, domain and path.
                        val storage = getCookieStorage()
                        val stored = storage.getString(url.host, "")
                        val merged = ArrayList<Cookie>()
                        if (!stored.isNullOrEmpty()) {
                            val type: Type = TypeToken.getParameterized(List::class.java, Cookie::class.java).type
                            // For example, if stored is [a, b] and the response holds a new a with
                            // the same domain and path, only b survives this filter, and the next
                            // line makes it [b, a].
                            Gson().fromJson<List<Cookie>>(stored, type).filterTo(merged) { old ->
                                cookies.none { it.name == old.name && it.domain == old.domain && it.path == old.path }
                            }
                        }
                        merged.addAll(cookies)
                        val now = System.currentTimeMillis()
                        // A response cookie with a past expiry replaces the stored one above and
                        // is removed here, so the server can delete a cookie this way.
                        merged.removeAll { it.expiresAt <= now }
                        // apply() writes to disk asynchronously, but the in-memory preferences
                        // change at once, so the next load sees the merge.
                        storage.edit().putString(url.host, Gson().toJson(merged)).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            .build()
    }

    /**
     * Request.Builder.url throws IllegalArgumentException on a string that is not a valid HTTP or
     * HTTPS URL.
     */
    fun getRequest(url: String): Request {
        return Request.Builder()
            .url(url)
            .addHeader("User-Agent", UserAgent().getUserAgent(context))
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
    }

    private fun getCookieStorage(): SharedPreferences {
        // The same name always opens the same private preferences file, so saves and loads meet.
        return context.getSharedPreferences(cookieStorageKey, Context.MODE_PRIVATE)
    }
}
