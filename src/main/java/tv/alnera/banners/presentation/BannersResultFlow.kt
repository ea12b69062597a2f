package tv.alnera.banners.presentation

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Hands the banners' button results to the app. Each result is delivered once, to one collector,
 * and waits in the buffer until the app collects it.
 */
object BannersResultFlow {

    private val channel = Channel<BannersResult>(Channel.BUFFERED)

    val results: Flow<BannersResult> = channel.receiveAsFlow()

    fun send(result: BannersResult) {
        channel.trySend(result)
    }
}
