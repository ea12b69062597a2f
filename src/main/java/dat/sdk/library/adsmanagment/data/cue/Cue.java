package dat.sdk.library.adsmanagment.data.cue;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An SCTE-35 ad break seen in a manifest: its id, when it was seen (cueTime, epoch ms), the delay
 * from then to its start and its length (ms), its unique program id and avail number, and the
 * manifest tags it came from. Two cues are the same break when id, upid and avail number agree,
 * whenever they were seen.
 */
public class Cue {
    private final String cueDateRangeId;
    private final boolean cueOut;
    private final long cueTime;
    private final long startDelay;
    private final long cueDuration;
    private final String upid;
    private final int availNumber;
    private final ArrayList<String> sourceManifest;

    public Cue(String cueDateRangeId, boolean cueOut, long cueTime, long startDelay, long cueDuration, String upid,
               int availNumber, ArrayList<String> sourceManifest) {
        this.cueDateRangeId = cueDateRangeId;
        this.cueOut = cueOut;
        this.cueTime = cueTime;
        this.startDelay = startDelay;
        this.cueDuration = cueDuration;
        this.upid = upid;
        this.availNumber = availNumber;
        this.sourceManifest = sourceManifest;
    }

    public Cue copyWithNewDuration(long newDuration) {
        return new Cue(cueDateRangeId, cueOut, cueTime, startDelay, newDuration, upid, availNumber, sourceManifest);
    }

    public String getCueDateRangeId() {
        return cueDateRangeId;
    }

    public long getCueTime() {
        return cueTime;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public long getCueDuration() {
        return cueDuration;
    }

    public String getUpid() {
        return upid;
    }

    public int getAvailNumber() {
        return availNumber;
    }

    public ArrayList<String> getSourceManifest() {
        return sourceManifest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Cue)) return false;
        Cue cue = (Cue) o;
        return availNumber == cue.availNumber && Objects.equals(cueDateRangeId, cue.cueDateRangeId) && Objects.equals(upid, cue.upid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cueDateRangeId, upid, availNumber);
    }

    @Override
    public String toString() {
        return "Cue{id=" + cueDateRangeId + ", out=" + cueOut + ", time=" + cueTime + ", delay=" + startDelay
                + ", duration=" + cueDuration + ", upid=" + upid + ", avail=" + availNumber + "}";
    }
}
