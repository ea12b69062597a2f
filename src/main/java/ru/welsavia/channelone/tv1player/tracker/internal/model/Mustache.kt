package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Placeholders in ad tag URLs and the values put in their place.
 */
enum class Mustache(val mustacheKey: String) {
    ADFOX_EID3("{{eid3}}");

    companion object {
        /**
         * Adfox's id of this viewer, empty until an ad player has synced it with Adfox.
         */
        @Volatile
        var eid3: String = ""
    }
}
