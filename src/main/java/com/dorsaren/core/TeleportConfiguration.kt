/*
 * Holds a set of callbacks and settings that only Builder.build can create, since the constructor
 * is private. Each property reads the builder's value once at construction, so setter calls made
 * after build leave an existing configuration unchanged. Unset values fall back to companion
 * defaults: manifests and segments are recognised by path suffix, type and quality are UNKNOWN,
 * the timeslot is 0, the buffer size is -1, every segment resolves to TELEPORT and URLs are cut
 * down to their path.
 */
package com.dorsaren.core

import android.net.Uri

class TeleportConfiguration private constructor(builder: Builder) {

    val apiKey = builder.apiKey
    val segmentAcceptor: (Uri) -> Boolean = builder.segmentAcceptor
    val manifestAcceptor: (Uri) -> Boolean = builder.manifestAcceptor
    val scriptUri: String = builder.scriptUri
    val bufferSizeGetter: (() -> Long) = builder.bufferSizeGetter
    val segmentTypeGetter: ((Uri) -> SegmentType) = builder.segmentTypeGetter
    val urlCleaner: ((Uri) -> String) = builder.urlCleaner
    val segmentResolver: ((Uri, SegmentType, SegmentQuality) -> SegmentSource) = builder.segmentResolver
    val timeslotParser: (Uri) -> Long = builder.timeslotParser
    val qualityGetter: (Uri) -> SegmentQuality = builder.qualityGetter
    /**
     * Null unless setSegmentStatListener was called, and the configured listener below follows the
     * same rule.
     */
    val segmentStatListener: ((SegmentStat) -> Unit)? = builder.segmentStatListener
    val teleportConfiguredListener: (() -> Unit)? = builder.teleportConfiguredListener
    // The Builder sets none of these three, so the page is told they are not wanted.
    val segmentUploadStatListener: ((SegmentStat) -> Unit)? = null
    val peerConnectionOpenedListener: (() -> Unit)? = null
    val peerConnectionClosedListener: (() -> Unit)? = null

    /**
     * Each setter replaces the previous value and returns this same builder, so calls chain. The
     * private setters leave these methods as the only way to change a value from outside.
     */
    class Builder(val apiKey: String) {

        var segmentAcceptor: ((Uri) -> Boolean) = ::isDefaultSegment; private set
        var segmentTypeGetter: ((Uri) -> SegmentType) = ::defaultSegmentType; private set
        var segmentResolver: ((Uri, SegmentType, SegmentQuality) -> SegmentSource) =
            ::resolveDefaultSource; private set
        var manifestAcceptor: ((Uri) -> Boolean) = ::isDefaultManifest; private set
        var urlCleaner: ((Uri) -> String) = ::cleanDefaultUrl; private set
        var bufferSizeGetter: (() -> Long) = ::defaultBufferSize; private set
        /**
         * Used as given, because setScriptUrl does not check the string it receives.
         */
        var scriptUri: String = "https://cdn.streaming.example/abtest/player.for.android.js"; private set
        var timeslotParser: (Uri) -> Long = ::defaultTimeslot; private set
        var qualityGetter: (Uri) -> SegmentQuality = ::defaultQuality; private set
        var segmentStatListener: ((SegmentStat) -> Unit)? = null; private set
        var teleportConfiguredListener: (() -> Unit)? = null; private set

        fun setBufferSizeGetter(getter: () -> Long): Builder {
            this.bufferSizeGetter = getter
            return this
        }

        fun setManifestAcceptor(acceptor: (Uri) -> Boolean): Builder {
            this.manifestAcceptor = acceptor
            return this
        }

        fun setQualityGetter(getter: (Uri) -> SegmentQuality): Builder {
            this.qualityGetter = getter
            return this
        }

        fun setScriptUrl(scriptUri: String): Builder {
            this.scriptUri = scriptUri
            return this
        }

        fun setSegmentAcceptor(acceptor: (Uri) -> Boolean): Builder {
            this.segmentAcceptor = acceptor
            return this
        }

        fun setSegmentResolver(resolver: (Uri, SegmentType, SegmentQuality) -> SegmentSource): Builder {
            this.segmentResolver = resolver
            return this
        }

        fun setSegmentStatListener(listener: (SegmentStat) -> Unit): Builder {
            this.segmentStatListener = listener
            return this
        }

        fun setSegmentTypeGetter(getter: (Uri) -> SegmentType): Builder {
            this.segmentTypeGetter = getter
            return this
        }

        fun setTeleportConfiguredListener(listener: () -> Unit): Builder {
            this.teleportConfiguredListener = listener
            return this
        }

        fun setTimeslotParser(parser: (Uri) -> Long): Builder {
            this.timeslotParser = parser
            return this
        }

        fun setUrlCleaner(cleaner: (Uri) -> String): Builder {
            this.urlCleaner = cleaner
            return this
        }

        /**
         * Each call yields a new configuration from the current values, so one builder can produce
         * several differing configurations.
         */
        fun build() : TeleportConfiguration {
            return TeleportConfiguration(this)
        }

        private companion object {

            fun defaultBufferSize() = -1L

            fun defaultSegmentType(uri: Uri) = SegmentType.UNKNOWN

            fun defaultQuality(uri: Uri) = SegmentQuality.UNKNOWN

            fun defaultTimeslot(uri: Uri) = 0L

            fun isDefaultManifest(uri: Uri): Boolean {
                // Matches by a case-sensitive suffix on the path alone, so a query string has no
                // effect: a path of /live/index.m3u8 gives true, /live/INDEX.M3U8 gives false, and
                // a null path gives false.
                return uri.path?.let {
                    it.endsWith(".m3u8") || it.endsWith(".mpd")
                } ?: false
            }

            fun isDefaultSegment(uri: Uri): Boolean {
                return uri.path.let {
                    // A null path becomes the empty string, which no alternative matches, so the
                    // result is false. A path of /seg/00012.ts matches and /seg/00012.tsx does
                    // not.
                    defaultSegmentsRegex.containsMatchIn(it ?: "")
                }
            }

            private fun cleanDefaultUrl(uri: Uri): String {
                // Drops scheme, host, query and fragment: a URI with path /a/b.ts and query t=1
                // yields /a/b.ts, and a null path yields the empty string.
                return uri.path.orEmpty()
            }

            /**
             * Each alternative is an escaped dot and an extension anchored with $, so a path
             * matches only if it ends in one of the seven listed extensions, with case counting.
             */
            private val defaultSegmentsRegex =
                "\\.ts$|\\.m4v$|\\.m4a$|\\.m4s$|\\.mp4$|\\.vtt$|\\.m4f$".toRegex()

            /**
             * Ignores all three arguments and sends every segment to TELEPORT.
             */
            private fun resolveDefaultSource(
                uri: Uri,
                type: SegmentType,
                quality: SegmentQuality
            ) = SegmentSource.TELEPORT

        }
    }
}
