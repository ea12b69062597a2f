package alnera.ru.ctv.ui.player.core

import android.content.Context
import com.dorsaren.core.TeleportApi
import com.dorsaren.sdk.TeleportDataSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * The data sources of a stream played through Teleport.
 */
internal class LimeDataSourceFactory(
    private val api: TeleportApi,
    private val context: Context,
) : DataSource.Factory {
    override fun createDataSource(): DataSource = TeleportDataSource(api)
}
