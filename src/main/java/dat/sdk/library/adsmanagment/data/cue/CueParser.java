/*
 * Turns HLS manifest tags, or one DASH event, into Cue objects that describe an upcoming ad break
 * and its delay in milliseconds relative to the player. findCueInTags first takes the first
 * program date time, then walks the tags backwards. It decodes SCTE-35 payloads from DATERANGE,
 * SCTE35 or OATCLS markers with Scte35DecoderSimplified and keeps only breaks whose unique program
 * id passes upidAllowed. A DATERANGE cue is timed by comparing its START-DATE with the program
 * date time plus the player position; a SCTE35 or OATCLS cue is timed by summing the EXTINF
 * durations that precede it. findCueInDash computes the delay from the event's presentation time,
 * and each produced cue also sends a tracker event.
 */
package dat.sdk.library.adsmanagment.data.cue;

import com.my.tracker.MyTracker;

import dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.manifest.DashDataObject;
import dat.sdk.library.common.logs.NLog;
import dat.sdk.library.configurator.DatConfiguration;
import dat.sdk.library.sctedecoder.DecodingException;
import dat.sdk.library.sctedecoder.Scte35DecoderSimplified;
import dat.sdk.library.sctedecoder.SpliceInfoSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CueParser {
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String START_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * PROGRAM_DATE_FORMAT writes a literal Z so the reformatted value can be read by
     * Instant.parse.
     */
    public static final String PROGRAM_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Parses offsets written without a colon, such as +0000, which Instant.parse would reject.
     */
    public static final String PROGRAM_DATE_FORMAT_NON_STANDARD = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    // Example = 2023-10-30T11:26:51.694+0000
    public static final String DATE_FORMAT_MATCHER_NON_STANDARD = "^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{2}:\\d{2}\\.\\d{3}\\+\\d{4}$";

    public static final String CUE_SUCCESS = "CUE_SUCCESS";
    public static final String EXT_INF = "#EXTINF:";
    public static final String EXT_X_DATERANGE = "#EXT-X-DATERANGE";
    public static final String EXT_X_PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME";
    /**
     * Prefixes are matched with contains and split, so each value is the text after the first
     * occurrence, cut at the next comma.
     */
    public static final String CUE = "CUE=";
    public static final String START_DATE = "START-DATE=";
    public static final String SCTE35_OUT = "SCTE35-OUT=";
    public static final String ID = "ID=";

    // Additional
    public static final String EXT_X_SCTE35 = "#EXT-X-SCTE35";
    public static final String EXT_OATCLS_SCTE35 = "#EXT-OATCLS-SCTE35";

    /**
     * Returns an empty list, never null, when nothing qualifies; if any exception (bad base64,
     * malformed date, missing field) is thrown mid-scan, it is logged and the cues added before it
     * are still returned. playerManifestPosition is in milliseconds, since it is added to epoch
     * millis and subtracted from EXTINF totals.
     */
    public static LinkedList<Cue> findCueInTags(ArrayList<String> tagsListManifest, final long playerManifestPosition) {
        long nowTime = System.currentTimeMillis();

        NLog.printAdsLog("tagsListManifest = " + tagsListManifest + ", playerManifestPosition = " + playerManifestPosition);

        LinkedList<Cue> resultCues = new LinkedList<>();
        try {
            // Kept separate from paramsTagValidation so the result keys added for cue events never
            // appear in the tag validation events.
            Map<String, String> paramsCueInfo = new HashMap<>();
            paramsCueInfo.put("DatIdKey", DatConfiguration.getDatId());
            Map<String, String> paramsTagValidation = new HashMap<>();
            paramsTagValidation.put("DatIdKey", DatConfiguration.getDatId());

            // Marker state shared across the backward scan; each later marker tag overwrites id,
            // duration, upid and availNum.
            long duration = 0;
            int upid = 0;
            int availNum = -1;
            boolean markerStarted = false;
            String id = "";
            String startDate = "";
            boolean startDateTagFound = false;
            String programDateTime = "";
            boolean programDateFound = false;
            boolean cueAdded = false;
            long timeBeforeScteTag = 0;
            String lastCueId = "";
            for (String t : tagsListManifest) {
                if (t.contains(EXT_X_PROGRAM_DATE_TIME)) {
                    // Takes the text after the tag name and drops its first character, the
                    // separator; the break means only the first program date time in the manifest
                    // is used.
                    programDateTime = t.split(EXT_X_PROGRAM_DATE_TIME)[1].substring(1);
                    programDateFound = true;
                    break;
                }
            }
            // Walks from the last tag to the first. Once a DATERANGE with START-DATE, or an allowed
            // SCTE35 or OATCLS marker, is seen, later markers (earlier in the manifest) are ignored.
            for (int index = tagsListManifest.size() - 1; index >= 0; index--) {
                final String tag = tagsListManifest.get(index);
                if (tag.contains(EXT_X_DATERANGE) && tag.contains(START_DATE)) {
                    MyTracker.trackEvent(EXT_X_DATERANGE, paramsTagValidation);
                    String[] dateRangeParams = tag.split(",");
                    for (int i = 0; i < dateRangeParams.length; i++) {
                        if (dateRangeParams[i].contains(ID)) {
                            // Keeps the text after ID= as it stands, quotes included, and this is
                            // the value compared with lastCueId below.
                            id = dateRangeParams[i].split(ID)[1];
                        } else if (dateRangeParams[i].contains(START_DATE)) {
                            startDate = dateRangeParams[i].split(START_DATE)[1];
                            startDateTagFound = true;
                        }
                    }
                    if (tag.contains(SCTE35_OUT)) {
                        String t1 = tag.split(SCTE35_OUT)[1];
                        String[] arr = t1.split(",");
                        // Only the payload up to the next comma is decoded; the break duration in
                        // seconds becomes milliseconds, so 30 s gives 30000.
                        SpliceInfoSection spliceInfoSection = Scte35DecoderSimplified.base64Decode(arr[0]);
                        duration = (long) spliceInfoSection.spliceInsert.breakDuration.duration_sec * 1000L;
                        upid = spliceInfoSection.spliceInsert.uniqueProgramID;
                        availNum = spliceInfoSection.spliceInsert.availNum;
                        // Here cueAdded means a DATERANGE break with an allowed upid is ready to
                        // be timed by the check after the branches.
                        cueAdded = upidAllowed(upid);
                    }
                } else if (!startDateTagFound && !markerStarted && tag.contains(EXT_X_SCTE35)) {
                    MyTracker.trackEvent(EXT_X_SCTE35, paramsTagValidation);
                    String[] dateRangeParams = tag.split(",");
                    for (int i = 0; i < dateRangeParams.length; i++) {
                        if (dateRangeParams[i].contains(ID)) {
                            id = dateRangeParams[i].split(ID)[1];
                        }
                    }
                    if (tag.contains(CUE)) {
                        String t1 = tag.split(CUE)[1];
                        String[] arr = t1.split(",");
                        SpliceInfoSection spliceInfoSection = Scte35DecoderSimplified.base64Decode(arr[0]);
                        duration = (long) spliceInfoSection.spliceInsert.breakDuration.duration_sec * 1000L;
                        upid = spliceInfoSection.spliceInsert.uniqueProgramID;
                        availNum = spliceInfoSection.spliceInsert.availNum;
                        int network = spliceInfoSection.spliceInsert.outOfNetworkIndicator;
                        // Only a cue-out (out-of-network 1) with an allowed upid starts EXTINF
                        // counting.
                        markerStarted = upidAllowed(upid) && (network == 1);
                    }
                } else if (!startDateTagFound && !markerStarted && tag.contains(EXT_OATCLS_SCTE35)) {
                    MyTracker.trackEvent(EXT_OATCLS_SCTE35, paramsTagValidation);
                    // The base64 payload is the text between the first and second colon of the
                    // tag.
                    String base64scte = tag.split(":")[1];
                    SpliceInfoSection spliceInfoSection = Scte35DecoderSimplified.base64Decode(base64scte);
                    int network = spliceInfoSection.spliceInsert.outOfNetworkIndicator;
                    // Cue-in markers (out-of-network 0) are skipped without changing the stored
                    // marker state.
                    if (network == 0) {
                        continue;
                    }
                    id = String.valueOf(spliceInfoSection.spliceInsert.spliceEventID);
                    duration = (long) spliceInfoSection.spliceInsert.breakDuration.duration_sec * 1000L;
                    upid = spliceInfoSection.spliceInsert.uniqueProgramID;
                    availNum = spliceInfoSection.spliceInsert.availNum;
                    markerStarted = upidAllowed(upid) && (network == 1);
                } else if (markerStarted && tag.contains(EXT_INF)) {
                    // Because the scan runs backwards, these segments come before the marker in
                    // the manifest, so the sum is the playback time up to it; "#EXTINF:6.0," adds
                    // 6000 ms.
                    String timeBeforeSCTE = tag.split(EXT_INF)[1].split(",")[0];
                    timeBeforeScteTag += (long) (Float.parseFloat(timeBeforeSCTE) * 1000f);
                }
                // Runs after every tag, so a DATERANGE cue is emitted as soon as its own tag is
                // parsed; lastCueId stops the same id from being added twice in a row.
                if (startDateTagFound && programDateFound && cueAdded) {
                    if (!lastCueId.equals(id)) {
                        if (programDateTime.matches(DATE_FORMAT_MATCHER_NON_STANDARD)) {
                            programDateTime = getIsoStandardDateTime(programDateTime);
                        }
                        long programDateTimeMillis = Instant.parse(programDateTime).toEpochMilli() + playerManifestPosition;
                        long startDateMillis = Instant.parse(startDate.substring(1, startDate.length() - 1)).toEpochMilli(); // remove starting and ending quote
                        // For example, if the program date time plus a 2000 ms position falls 8000
                        // ms before START-DATE, the delay is 8000; a delay of zero or less means
                        // the break has already begun, and it is dropped.
                        int delay = (int) (startDateMillis - programDateTimeMillis);
                        NLog.printAdsLog("delay = " + delay);
                        if (delay > 0) {
                            paramsCueInfo.put("CueParsingResultKey", CUE_SUCCESS);
                            paramsCueInfo.put("UpidKey", String.valueOf(upid));
                            paramsCueInfo.put("AvailNumKey", String.valueOf(availNum));
                            paramsCueInfo.put("DurationKey", String.valueOf(duration));
                            MyTracker.trackEvent("CUE_PARSING_EVENT_NAME", paramsCueInfo);
                            NLog.printSctePublic(">>> CueDuration from tag = " + duration);
                            resultCues.add(new Cue(id, true, nowTime, delay, duration, String.valueOf(upid), availNum, tagsListManifest));
                            lastCueId = id;
                            cueAdded = false;
                        } else {
                            cueAdded = false;
                        }
                    }
                }
            }
            // Fallback used only when no DATERANGE cue was produced: the delay is the manifest
            // time before the marker minus the player position, so 18000 − 5000 gives 13000.
            if (!cueAdded && resultCues.isEmpty() && markerStarted) {
                long delay = timeBeforeScteTag - playerManifestPosition;
                if (delay > 0) {
                    NLog.printAdsLog("timeBeforeScteTag = " + timeBeforeScteTag);
                    NLog.printAdsLog("playerManifestPosition = " + playerManifestPosition);
                    paramsCueInfo.put("CueParsingResultKey", CUE_SUCCESS);
                    paramsCueInfo.put("UpidKey", String.valueOf(upid));
                    paramsCueInfo.put("AvailNumKey", String.valueOf(availNum));
                    paramsCueInfo.put("DurationKey", String.valueOf(duration));
                    MyTracker.trackEvent("CUE_PARSING_EVENT_NAME", paramsCueInfo);
                    NLog.printSctePublic(">>> CueDuration = " + duration);
                    resultCues.add(new Cue(id, true, nowTime, delay, duration, String.valueOf(upid), availNum, tagsListManifest));
                }
            }
        } catch (Exception ex) {
            NLog.printScte(ex.getMessage());
        }
        return resultCues;
    }

    /**
     * Rewrites a timestamp with a +0000-style offset into the millisecond form ending in Z; a
     * ParseException here ends up in the caller's catch.
     */
    private static String getIsoStandardDateTime(String programDateTime) throws ParseException {
        String isoProgramDateTime = "";
        final SimpleDateFormat dateFormatWithOutColon = new SimpleDateFormat(PROGRAM_DATE_FORMAT_NON_STANDARD, Locale.US);
        final SimpleDateFormat dateFormatWithColon = new SimpleDateFormat(PROGRAM_DATE_FORMAT, Locale.US);
        final TimeZone utc = TimeZone.getTimeZone("UTC+3");
        dateFormatWithColon.setTimeZone(utc);
        isoProgramDateTime = dateFormatWithColon.format(dateFormatWithOutColon.parse(programDateTime));
        NLog.printScte("REFORMATED Timestamp 3 --> " + isoProgramDateTime);
        return isoProgramDateTime;
    }

    /**
     * True when upid equals the configured fed id with fed midrolls enabled, or the regional id
     * with regional midrolls enabled.
     */
    private static boolean upidAllowed(int upid) {
        return ((upid == DatConfiguration.getUpidFed() && DatConfiguration.isMidrollFed()) || (upid == DatConfiguration.getUpidReg() && DatConfiguration.isMidrollReg()));
    }


    /**
     * Returns null only when the event message fails SCTE-35 decoding; the cue's duration comes
     * from the DASH object rather than from the payload.
     */
    public static Cue findCueInDash(DashDataObject dataObj) {
        long nowTime = System.currentTimeMillis();
        try {
            SpliceInfoSection info = Scte35DecoderSimplified.base64Decode(dataObj.eventMessage);
            int upid = info.spliceInsert.uniqueProgramID;
            int availNum = info.spliceInsert.availNum;
            long timeShift = 0;
            // Negative time shifts are treated as zero.
            if (dataObj.timeShiftMs > 0) timeShift = dataObj.timeShiftMs;
            // The presentation time in milliseconds; the integer division truncates. Returns null below if the message cannot be decoded.
            long delay = dataObj.presentationTimes * 1000 / dataObj.timescale + timeShift - (dataObj.publishTimeMs + dataObj.currentPosition);
            // For example, presentationTimes 900000 at timescale 90000 gives 10000 ms, and with no
            // shift and publishTimeMs plus currentPosition 4000 below that, the delay is 6000; the
            // raw event message is stored as the cue's only tag.
            return new Cue(String.valueOf(dataObj.id), true, nowTime, delay, dataObj.duration, String.valueOf(upid), availNum, new ArrayList<>(List.of(dataObj.eventMessage)));

        } catch (DecodingException exception) {
            NLog.printScte(exception.getMessage());
        }
        return null;
    }

}
