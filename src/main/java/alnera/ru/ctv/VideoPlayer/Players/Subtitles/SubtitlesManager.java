/*
 * Keeps the list of subtitle languages the loaded media offers and one on/off flag for subtitles,
 * and reports both to an optional listener. checkAvailability rebuilds the language list from the
 * player's mapped track info, so getLanguagesAsArray reflects only the latest scan.
 * switchSubtitles is the one place the flag changes: it flips it, passes the new mode to
 * TechAnalytics.setSubtitleMode and calls the matching listener method. setPictureInPictureMode
 * calls switchSubtitles to hide subtitles on entering picture-in-picture and flip them back on
 * leaving, remembering the earlier state in subtitlesBeforePip.
 */
package alnera.ru.ctv.VideoPlayer.Players.Subtitles;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

import alnera.ru.domain.utils.LogD;

import tv.alnera.vitrinaevents.TechAnalytics;

public class SubtitlesManager {
    /**
     * May stay null; every callback below is guarded, so events raised before a listener is set
     * are dropped, not queued.
     */
    private SubtitlesManagerInterface subtitlesManagerInterface;
    /**
     * Filled in track scan order; a language offered by two matching tracks appears twice.
     */
    private final List<String> languagesList;
    private final String[] availableSubtitleFormats;// subtitle MIME types that are collected
    private boolean isSubtitlesEnabled;
    /**
     * True only between entering picture-in-picture with subtitles on and leaving it.
     */
    private boolean subtitlesBeforePip;

    public SubtitlesManager() {
        availableSubtitleFormats = new String[]{"text/vtt"};
        languagesList = new ArrayList<>();
        isSubtitlesEnabled = false;
        subtitlesBeforePip = false;
    }

    public void checkAvailability(@Nullable MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        // Cleared first so a null track info, or media without matching tracks, leaves an empty
        // list instead of languages from earlier media.
        languagesList.clear();

        if (mappedTrackInfo != null){
            LogD.d("VideoFragmentText", "mappedTrackInfo = " + mappedTrackInfo.toString());

            // Walks every track of every group of every renderer; e.g. one renderer whose group
            // holds "text/vtt" tracks tagged "en" and "ru" yields ["en", "ru"].
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                for (int i = 0; i < mappedTrackInfo.getTrackGroups(rendererIndex).length; i++) {
                    TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(i);

                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        Format trackFormat = trackGroup.getFormat(trackIndex);

                        if (trackFormat.sampleMimeType != null) {
                            for (String availableSubtitleFormat : availableSubtitleFormats) {
                                if (trackFormat.sampleMimeType.equals(availableSubtitleFormat)){
                                    // Matching tracks without a language tag are skipped, so if
                                    // only such tracks exist the result is unavailable.
                                    if (trackFormat.language != null) {
                                        languagesList.add(trackFormat.language);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The listener hears the outcome on every call, even when it equals the previous one.
        if (subtitlesManagerInterface != null) {
            if (languagesList.size() > 0) {
                subtitlesManagerInterface.onSubtitlesAvailable();
            } else {
                subtitlesManagerInterface.onSubtitlesUnavailable();
            }
        }
    }

    public String[] getLanguagesAsArray() {
        return languagesList.toArray(new String[0]);
    }

    public boolean isSubtitlesEnabled() {
        return isSubtitlesEnabled;
    }

    /**
     * Entering with subtitles off only clears the memory; leaving flips them once more only if
     * they were on at entry.
     */
    public void setPictureInPictureMode(boolean isActive) {
        if (isActive) {
            if (isSubtitlesEnabled) {
                subtitlesBeforePip = true;
                switchSubtitles(false);
            } else {
                subtitlesBeforePip = false;
            }
        } else {
            if (subtitlesBeforePip) {
                subtitlesBeforePip = false;
                switchSubtitles(false);
            }
        }
    }

    public void setSubtitlesManagerInterface(@Nullable SubtitlesManagerInterface subtitlesManagerInterface) {
        this.subtitlesManagerInterface = subtitlesManagerInterface;
    }

    /**
     * Each call inverts the flag whatever the argument, so two calls restore the previous state.
     */
    public void switchSubtitles(boolean userChoice) {
        isSubtitlesEnabled = !isSubtitlesEnabled;

        TechAnalytics.setSubtitleMode(isSubtitlesEnabled);

        if (subtitlesManagerInterface != null){
            if (isSubtitlesEnabled){
                subtitlesManagerInterface.onUserTurnOnSubtitles();
            } else {
                subtitlesManagerInterface.onUserTurnOffSubtitles();
            }
        }
    }
}
