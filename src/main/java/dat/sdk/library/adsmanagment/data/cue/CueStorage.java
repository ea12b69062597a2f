/*
 * Keeps a first-in, first-out queue of cues: batches are appended without repeating stored cues,
 * the head is read with getFirst, and it is removed with isEmptyAfterRemove.
 */
package dat.sdk.library.adsmanagment.data.cue;

import dat.sdk.library.common.logs.NLog;

import java.util.LinkedList;

public class CueStorage {
    private final LinkedList<Cue> storedCues;

    /**
     * Copies the given list, so later changes to the caller's list don't reach the queue.
     */
    public CueStorage(LinkedList<Cue> storedCue) {
        this.storedCues = new LinkedList<>(storedCue);
    }

    /**
     * Each incoming cue is checked only against already stored cues, so two equal cues in one
     * batch are both kept; more than three cues only logs a warning and drops nothing.
     */
    public void addCues(LinkedList<Cue> cues) {
        LinkedList<Cue> uniqueCues = new LinkedList<>();
        cues.forEach(cue -> {
            if (storedCues.contains(cue)) {
                NLog.printSctePublic("### The same CUE with id = " + cue.getCueDateRangeId());
            } else {
                NLog.printSctePublic("### Unique CUE with id = " + cue.getCueDateRangeId());
                uniqueCues.add(cue);
            }
        });
        this.storedCues.addAll(uniqueCues);
        int cuesCount = this.storedCues.size();
        if (cuesCount > 3) {
            NLog.printSctePublic(">>> ALARM !!! TOO MANY CUES!");
        }
    }

    /**
     * Throws NoSuchElementException when empty, so callers check isNotEmpty first.
     */
    public Cue getFirst() {
        return this.storedCues.getFirst();
    }

    /**
     * Returns false when there was nothing to remove, so true means the last cue was just removed.
     */
    public boolean isEmptyAfterRemove() {
        if (this.storedCues.isEmpty()) {
            return false;
        } else {
            NLog.printSctePublic(">>> CUE with id " + this.storedCues.getFirst().getCueDateRangeId() + " will be removed");
            this.storedCues.pollFirst();
            return this.storedCues.isEmpty();
        }
    }

    public boolean isEmpty() {
        return this.storedCues.isEmpty();
    }

    public boolean isNotEmpty() {
        return !this.storedCues.isEmpty();
    }

    public int size() {
        return this.storedCues.size();
    }


}
