package dat.sdk.library.adsmanagment.ads.adsmanagers.midroll.manifest;

/**
 * One SCTE-35 event of a DASH manifest as the player reports it: the event's id, its base64
 * message, its presentation time in timescale units, the stream's time shift, the manifest's
 * publish time and the player position (ms), and the event's duration (ms).
 */
public class DashDataObject {
    public final long id;
    public final String eventMessage;
    public final long presentationTimes;
    public final long timescale;
    public final long timeShiftMs;
    public final long publishTimeMs;
    public final long currentPosition;
    public final long duration;

    public DashDataObject(long id, String eventMessage, long presentationTimes, long timescale, long timeShiftMs,
                          long publishTimeMs, long currentPosition, long duration) {
        this.id = id;
        this.eventMessage = eventMessage;
        this.presentationTimes = presentationTimes;
        this.timescale = timescale;
        this.timeShiftMs = timeShiftMs;
        this.publishTimeMs = publishTimeMs;
        this.currentPosition = currentPosition;
        this.duration = duration;
    }
}
