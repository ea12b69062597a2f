/*
 * Turns app events into a name plus a map of fields for LimeMetrica. RUM events are serialised by
 * Moshi's reflective Kotlin adapter and sent as they are. Product events get the common fields
 * merged in before their own, but only once setCommonEventData has been called; until then they
 * carry their own fields only.
 */
package com.ralvofen.kinolenta.analytics

import com.ralvofen.kinolenta.analytics.constants.CommonEventData
import com.ralvofen.kinolenta.analytics.constants.StartWatchEvent
import com.ralvofen.kinolenta.analytics.constants.WatchTimeEvent
import com.ralvofen.kinolenta.analytics.rum.types.Event
import com.ralvofen.kinolenta.domain.models.ExternalSubscriptionData
import com.ralvofen.kinolenta.domain.oauth.AuthNetwork
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The mini app's analytics, sent through [LimeMetrica]: the player's RUM events with their own
 * fields, and the product events with the common fields of [CommonEventData].
 */
object KinolentaAnalytics {
    /**
     * The reflective Kotlin factory lets reportEvent serialise any Event subclass without a
     * generated adapter.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Volatile, so a thread that reports sees data set by another thread.
     */
    @Volatile
    private var commonEventData: CommonEventData? = null

    fun setCommonEventData(data: CommonEventData) {
        commonEventData = data
    }

    /** A RUM event, under its event_name, with the JSON names of its fields (null ones left out). */
    fun reportEvent(event: Event) {
        // The adapter is taken for the runtime class, so the subclass's own fields are written and
        // not only those declared on Event.
        @Suppress("UNCHECKED_CAST")
        val adapter = moshi.adapter(event.javaClass) as JsonAdapter<Event>
        // toJsonValue of an object gives a map. The cast relies on every Event serialising to a
        // JSON object.
        @Suppress("UNCHECKED_CAST")
        LimeMetrica.reportEvent(event.eventName, adapter.toJsonValue(event) as Map<String, Any>)
    }

    fun reportProfile(locale: String, authNetwork: AuthNetwork) {
        report("profile", mapOf("locale" to locale, "auth_network" to authNetwork.name))
    }

    fun reportStartWatch(
        titleId: Int,
        episodeId: Int,
        episodeNumber: Int,
        source: StartWatchEvent.Source,
        language: String,
        isPaid: Boolean,
        externalSubscription: ExternalSubscriptionData,
    ) {
        // external_subscription carries only whether a subscription exists: it is true for any
        // value other than None.
        report(
            StartWatchEvent.NAME,
            mapOf(
                "content_id" to titleId,
                "episode_id" to episodeId,
                "episode_number" to episodeNumber,
                // As LimeMetrica sends it: a Named source as {key: metrica}, any other as its key.
                "source" to if (source is StartWatchEvent.Source.Named) mapOf(source.key to source.metrica) else source.key,
                "language" to language,
                "episode_is_paid" to isPaid,
                "external_subscription" to (externalSubscription != ExternalSubscriptionData.None),
            )
        )
    }

    fun reportWatchTime(
        titleId: Int,
        episodeId: Int,
        durationSec: Int,
        watchTimeSec: Int,
        sound: WatchTimeEvent.Sound,
        quality: String,
        speed: Float,
    ) {
        // sound goes out lowercased, as on or off, and speed as a Float such as 1.5.
        report(
            WatchTimeEvent.NAME,
            mapOf(
                "content_id" to titleId,
                "episode_id" to episodeId,
                "episode_duration_sec" to durationSec,
                "watch_time_sec" to watchTimeSec,
                "sound" to sound.name.lowercase(),
                "quality" to quality,
                "speed" to speed,
            )
        )
    }

    private fun report(name: String, fields: Map<String, Any>) {
        // The common fields are rebuilt from the current data on each event, and country is left
        // out when it is null because of listOfNotNull.
        val common = commonEventData?.let {
            listOfNotNull(
                "app_name" to it.appName,
                "session_id" to it.sessionId.toString(),
                "is_editor" to it.isEditor,
                it.country?.let { country -> "country" to country },
                "locale" to it.locale,
                "device_id" to it.deviceId,
                "user_id" to it.userId,
            ).toMap()
        }.orEmpty()
        // On a duplicate key the event's own field wins. For example, the locale that
        // reportProfile passes replaces the common locale.
        LimeMetrica.reportEvent(name, common + fields)
    }
}
