package alnera.ru.ctv.VideoPlayer.Players

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import okhttp3.OkHttpClient

import alnera.ru.ctv.Others.UserAgent

/**
 * The players' data sources: streams over HTTP with the app's User-Agent. The OkHttp extension of
 * ExoPlayer is not served, so the client's connection goes through ExoPlayer's own HTTP source.
 */
object DataSourceFactory {
    /** For DRM (DASH) streams; the license is asked for by the media item's DRM settings. */
    @JvmStatic
    fun getDRM(context: Context): DataSource.Factory = http(context)

    @JvmStatic
    fun getOkHttpDataSourceFactory(context: Context, okHttpClient: OkHttpClient): DataSource.Factory = http(context)

    private fun http(context: Context): DataSource.Factory =
        DefaultDataSource.Factory(context, DefaultHttpDataSource.Factory().setUserAgent(UserAgent.getUserAgent(context)))
}
