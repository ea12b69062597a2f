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

    /**
     * Each call builds a separate client, but all of them share cookies through the same
     * preferences file.
     */
    fun getClient(): OkHttpClient {
        // Connect may take up to 10 s; each read or write then gets 5 s.
        return OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .cookieJar(object : CookieJar {
                // Cookies are keyed only by host, so every path and subdomain-specific cookie for
                // a host comes back together.
                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    // Any read or parse failure yields no cookies instead of failing the request.
                    return try {
                        val cookies = getCookieStorage().getString(url.host, "")
                        return if (cookies.isNullOrEmpty()) {
                            ArrayList()
                        } else {
                            val type: Type = TypeToken.getParameterized(List::class.java, Cookie::class.java).type
                            Gson().fromJson<List<Cookie>>(cookies, type)
                        }
                    } catch (e: Exception) {
                        ArrayList()
                    }
                }

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    return try {
                        // Replaces the whole list stored for the host with this response's
                        // cookies.
                        getCookieStorage().edit().putString(url.host, Gson().toJson(cookies)).apply()
                    } catch (e: Exception) {
                        // A failed save is only logged; the response still goes through.
                        e.printStackTrace()
                    }
                }
            })
            .build()
    }

    fun getRequest(url: String): Request {
        return Request.Builder()
            .url(url)
            .addHeader("User-Agent", UserAgent().getUserAgent(context))
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
    }

    private fun getCookieStorage(): SharedPreferences {
        return context.getSharedPreferences(cookieStorageKey, Context.MODE_PRIVATE)
    }
}
