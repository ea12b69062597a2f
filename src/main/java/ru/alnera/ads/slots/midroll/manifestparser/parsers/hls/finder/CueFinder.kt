/*
 * Finds the upcoming or current ad cue in an HLS media playlist and works out how far it lies from
 * the player position. findCue first reads the newest EXT-X-DATERANGE tag and times the break by
 * wall-clock dates. Only when that gives null does it fall back to SCTE-35 cue-out tags, where it
 * times the break by summing segment durations. Both paths decode the base64 SCTE-35 payload to
 * get the break length and program id, then pass their results to returnCue.
 */
package ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.finder

import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import java.text.SimpleDateFormat
import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType
import ru.alnera.ads.slots.midroll.manifestparser.sctedecoder.Scte35Decoder
import ru.alnera.ads.slots.midroll.manifestparser.tools.CueDeterminator
import ru.alnera.ads.utils.AdsLogger

internal class CueFinder(printLogDecoder: Boolean = false) {

    private val decoder = Scte35Decoder(showLog = printLogDecoder)

    /**
     * Dates are parsed in the default time zone. SimpleDateFormat.parse(String) leaves any text
     * after the seconds unread, such as fractional seconds or a zone suffix. Text that doesn't
     * match the pattern throws ParseException out of the finder.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Base finder cue in manifest
     *
     * @param manifest - manifest, which contents parsed Cue params
     * @param playerPosition - player position in ms
     * @return Cue object
     */
    fun findCue(
        manifest: HlsManifest,
        playerPosition: Long
    ): Cue? {
        val tags = manifest.mediaPlaylist.tags

        // An empty tag list gives a default Cue, not null, while a playlist that has tags but no
        // usable cue gives null.
        if (tags.isNotEmpty()) {
            var cue = findCueDaterange(
                manifestTags = tags,
                playerPosition = playerPosition
            )

            if (cue == null) {
                // The playlist duration is divided by 1000, so durationWindowUs actually arrives
                // in milliseconds.
                cue = findCueDuration(
                    manifestTags = tags,
                    manifestSegments = manifest.mediaPlaylist.segments,
                    playerPosition = playerPosition,
                    durationWindowUs = manifest.mediaPlaylist.durationUs / 1000
                )
            }

            return cue
        }

        return Cue()
    }

    /**
     * Walks the tags from newest to oldest and collects the newest DATERANGE with START-DATE, its
     * break duration and the newest PROGRAM-DATE-TIME. As soon as all three are set it decides and
     * returns; if the loop ends first, the result is null.
     */
    private fun findCueDaterange(manifestTags: List<String>, playerPosition: Long): Cue? {
        var programDateTime = ""
        var instantTime: Long = 0L
        var startDate = ""
        var startId: String? = null
        var startParam: Boolean = false
        var startProgId: Boolean = false
        var startDuration: Boolean = false
        var uniqueProgramID: Int = 3

        val reversedTags = manifestTags.reversed()
        val iterator = reversedTags.iterator()

        while (iterator.hasNext()) {
            val track = iterator.next()

            // Only the first such tag seen is read, because startParam is set here. If that tag
            // lacks SCTE35-OUT, startDuration never becomes true and the method ends with null.
            if (track.contains("#EXT-X-DATERANGE") && track.contains("START-DATE=") && !startParam) {
                val tag = track.split(",")

                tag.forEach {
                    if (it.contains("ID=")) {
                        // The id keeps whatever follows ID= as written, while START-DATE has its
                        // surrounding quotes stripped later.
                        startId = it.split("ID=")[1]
                    } else if (it.contains("START-DATE=")) {
                        startDate = it.split("START-DATE=")[1]
                        startParam = true
                    }
                }

                if (track.contains("SCTE35-OUT=")) {
                    val splitTrack = track.split("SCTE35-OUT=")[1]
                    // The payload runs up to the next comma. duration_sec times 1000 gives
                    // milliseconds, so 30 seconds becomes 30000.
                    val decoderData = decoder.base64Decode(splitTrack.split(",")[0])

                    instantTime = decoderData.spliceInsert.breakDuration.duration_sec.toLong() * 1000

                    AdsLogger.d(
                        tag = "ads_planned_duration",
                        message = "duration from encoded path is $instantTime"
                    )

                    if (instantTime <= 0L && track.contains("PLANNED-DURATION=")) {
                        AdsLogger.d(
                            tag = "ads_planned_duration",
                            message = "looking for PLANNED-DURATION"
                        )

                        val durationTag = track.split("PLANNED-DURATION=")[1].split(",")[0]

                        try {
                            // The fraction is dropped before scaling, so 29.97 becomes 29 and then
                            // 29000 ms. A value that doesn't parse as a number ends the search
                            // with null.
                            instantTime = durationTag.toFloat().toLong() * 1000

                            AdsLogger.d(
                                tag = "ads_planned_duration",
                                message = "PLANNED-DURATION is $instantTime"
                            )
                        } catch (e: Exception) {
                            AdsLogger.d(
                                tag = "ads_planned_duration",
                                message = "unable to parse PLANNED-DURATION, so cue is not found"
                            )
                            return null
                        }
                    }

                    if (instantTime <= 0L) {
                        AdsLogger.d(
                            tag = "ads_planned_duration",
                            message = "after all, duration still 0, cue is not found"
                        )
                        return null
                    }

                    uniqueProgramID = decoderData.spliceInsert.uniqueProgramID

                    startDuration = true
                }
            } else if (track.contains("#EXT-X-PROGRAM-DATE-TIME") && !startProgId) {
                // substring(1) drops the colon after the tag name, leaving only the date text.
                programDateTime = track.split("#EXT-X-PROGRAM-DATE-TIME")[1].substring(1)
                startProgId = true
            }

            if (startParam && startProgId && startDuration) {
                // Adding the player position to the newest program date gives the wall-clock time
                // the player has reached. A date that parses to null counts as 0.
                val startParseDate = (dateFormat.parse(programDateTime)?.time ?: 0L) + playerPosition

                val uncoveredIndicator = startDate.substring(1, startDate.length - 1)
                val parserDateIndicator = dateFormat.parse(uncoveredIndicator)?.time ?: 0L

                val delayToStart = parserDateIndicator - startParseDate

                // Example: START-DATE 12:00:10 with program date 12:00:00 and position 4000 gives
                // a delay of 6000. With position 15000 the delay is -5000, but a 30000 ms break is
                // still running, so a cue with delay 0 is returned. Once delay plus duration is no
                // longer positive, the break is over and the result is null.
                return if (delayToStart > 0) {
                    returnCue(
                        cueType = CueDeterminator.getCueType(uniqueProgramID),
                        cueId = startId,
                        delayToStart = delayToStart,
                        cueDuration = instantTime,
                        startProgramTime = parserDateIndicator
                    )
                } else {
                    if (delayToStart + instantTime > 0) {
                        returnCue(
                            cueType = CueDeterminator.getCueType(uniqueProgramID),
                            cueId = startId,
                            delayToStart = 0,
                            cueDuration = instantTime,
                            startProgramTime = parserDateIndicator,
                        )
                    } else null
                }
            }
        }

        return null
    }

    /**
     * Fallback for #EXT-X-SCTE35 CUE-OUT=YES or #EXT-OATCLS-SCTE35 tags. It counts the EXTINF
     * segments after the newest such tag and finds the break by subtracting their total length
     * from the window duration.
     */
    private fun findCueDuration(
        manifestTags: List<String>,
        manifestSegments: List<HlsMediaPlaylist.Segment>,
        playerPosition: Long,
        durationWindowUs: Long
    ): Cue? {
        var hasDuration: Boolean = false
        var startParse: Long? = null
        var instantTime: Long = 0L
        var uniqueProgramID: Int = 3
        var encodedPath: String? = null
        // Number of segments after the cue tag
        var skipCount = 0

        // Index 0 is never inspected. The loop runs past the first cue tag, but only the newest
        // cue tag sets the id, duration and program id, and skipCount stops at it.
        for (i in manifestTags.size - 1 downTo 1) {
            val track = manifestTags[i]

            if (track.contains("EXTINF") && !hasDuration) {
                skipCount++
            }

            // Only the newest PROGRAM-DATE-TIME is kept, whether it comes before or after the cue
            // tag.
            if (startParse == null && track.contains("#EXT-X-PROGRAM-DATE-TIME")) {
                startParse = dateFormat.parse(track.split("#EXT-X-PROGRAM-DATE-TIME")[1].substring(1))?.time
            }

            if (!hasDuration && track.contains("#EXT-X-SCTE35") && track.contains("CUE-OUT=YES")) {
                val listNames = track.split(",")

                listNames.forEach {
                    if (it.contains(":CUE=")) {
                        // The payload is the value of CUE=, which also serves as the cue id.
                        val payload = it.split(":CUE=")[1]
                        val decoderData = decoder.base64Decode(payload)

                        encodedPath = payload

                        instantTime = decoderData.spliceInsert.breakDuration.duration_sec.toLong() * 1000
                        uniqueProgramID = decoderData.spliceInsert.uniqueProgramID
                        hasDuration = true
                    }
                }
            } else if (!hasDuration && track.contains("#EXT-OATCLS-SCTE35")) {
                val trackSplit = track.split(":")
                val decodeData = decoder.base64Decode(trackSplit[1])

                // The payload also serves as the cue id.
                encodedPath = trackSplit[1]
                instantTime = decodeData.spliceInsert.breakDuration.duration_sec.toLong() * 1000
                uniqueProgramID = decodeData.spliceInsert.uniqueProgramID
                hasDuration = true
            }
        }

        return if (hasDuration) {
            if (instantTime > 0) {
                var periodWindow: Long = 0
                var i = manifestSegments.size - 1

                // Sums the last skipCount segments, newest first, in milliseconds. With skipCount
                // 0 the guard fails and periodWindow stays 0. Example: five 6-second segments with
                // skipCount 2 add indexes 4 and 3, giving 12000.
                if (manifestSegments.size - skipCount <= i) {
                    while (true) {
                        periodWindow += manifestSegments[i].durationUs / 1000
                        if (i == manifestSegments.size - skipCount) {
                            break
                        }
                        i--
                    }
                }

                // This is the break start within the window minus the player position. Example:
                // window 60000, periodWindow 12000 and position 40000 give 8000. Unlike the
                // DATERANGE path, a negative value is passed on unchanged.
                val delayToStart = durationWindowUs - periodWindow - playerPosition

                // startProgramTime is the newest program date plus periodWindow, or 0 when the
                // playlist has no PROGRAM-DATE-TIME.
                returnCue(
                    cueType = CueDeterminator.getCueType(uniqueProgramID),
                    cueId = encodedPath,
                    delayToStart = delayToStart,
                    cueDuration = instantTime,
                    startProgramTime = startParse?.plus(periodWindow) ?: 0L
                )
            } else null
        } else null
    }

    /**
     * Builds the Cue only when there is an id. A DATERANGE tag without ID= therefore yields null,
     * whereas the SCTE-35 path always sets encodedPath together with its duration.
     */
    private fun returnCue(
        cueType: CueType,
        cueId: String?,
        delayToStart: Long,
        cueDuration: Long,
        startProgramTime: Long
    ): Cue? {
        return if (cueId != null) {
            Cue(
                cueType = cueType,
                cueId = cueId,
                delayToStart = delayToStart,
                instantTime = cueDuration,
                startProgramTime = startProgramTime
            )
        } else null
    }
}
