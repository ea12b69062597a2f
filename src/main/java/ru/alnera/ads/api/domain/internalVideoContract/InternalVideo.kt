/*
 * Contract for an ad video driven through start, pause, resume and destroy that reports playback
 * events to the listener given to setListener.
 */
package ru.alnera.ads.api.domain.internalVideoContract

interface InternalVideo {

    interface Listener {
        fun onStarted()
        fun onCompleted()
        fun onSkipped()
        fun onError(isLoadingError: Boolean)
        fun onClicked()
    }

    fun setListener(listener: Listener)

    fun getBannerId(): String

    fun getRemainDuration(): Long?

    fun start()

    fun pause()

    fun resume()

    fun destroy()
}
