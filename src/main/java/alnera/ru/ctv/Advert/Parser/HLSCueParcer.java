/*
 * Scans an HLS media playlist's tags backwards from the newest to judge whether the stream is in
 * an ad break. Along the way it counts #EXTINF tags, so the caller knows how many segments follow
 * the marker. Results come back as ScteClass holders, and the two methods share no state.
 */
package alnera.ru.ctv.Advert.Parser;

import com.google.android.exoplayer2.source.hls.HlsManifest;

import java.util.List;

public class HLSCueParcer {
    private static final String EXTINF = "#EXTINF";
    private static final String EXT_OATCLS_SCTE35 = "#EXT-OATCLS-SCTE35";
    private static final String EXT_X_CUE_OUT_CONT = "#EXT-X-CUE-OUT-CONT";
    private static final String EXT_X_CUE_OUT = "#EXT-X-CUE-OUT";
    private static final String EXT_X_CUE_IN = "#EXT-X-CUE-IN";

    /**
     * Returns at the newest tag containing #EXT-X-CUE-OUT, which a #EXT-X-CUE-OUT-CONT tag also
     * matches. Example: tags ending OATCLS-SCTE35, CUE-OUT, EXTINF, EXTINF give CueOut(true, 2,
     * true).
     */
    public static ScteClass.CueOut checkPlaylistONCueOut(HlsManifest manifest) {
        List<String> hlsTrecks = manifest.mediaPlaylist.tags;
        int countExtinf = 0;
        String thisTeg = "";
        String backTeg = "";
        try {
            // Index 0 is only read as the previous tag; lists of zero or one tag skip the loop and
            // report no cue-out.
            for (int i = hlsTrecks.size() - 1; i > 0; i--) {
                thisTeg = hlsTrecks.get(i);
                backTeg = hlsTrecks.get(i - 1);

                if (thisTeg.contains(EXTINF)) {
                    countExtinf++;
                }

                if (thisTeg.contains(EXT_X_CUE_OUT) && backTeg.contains(EXT_OATCLS_SCTE35)) {
                    return new ScteClass.CueOut(true, countExtinf, true);
                } else if (thisTeg.contains(EXT_X_CUE_OUT)) {
                    return new ScteClass.CueOut(true, countExtinf, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ScteClass.CueOut(false, 0, false);
        }

        return new ScteClass.CueOut(false, 0, false);
    }

    /**
     * True means the break has ended or was never entered; false means a cue-out is still open.
     */
    public static ScteClass.CueIn checkPlaylistONCueIn(HlsManifest manifest) {
        List<String> hlsTreck = manifest.mediaPlaylist.tags;
        int countExtinf = 0;
        String thisTeg;
        String backTeg;
        boolean onFirstCueOut = true;
        boolean onCueOut = false;
        try {
            for (int i = hlsTreck.size() - 1; i > 0; i--) {
                thisTeg = hlsTreck.get(i);
                backTeg = hlsTreck.get(i - 1);

                if (thisTeg.contains(EXTINF)) {
                    countExtinf++;
                }

                if (thisTeg.contains(EXT_X_CUE_IN) && backTeg.contains(EXT_OATCLS_SCTE35)) {
                    return new ScteClass.CueIn(true, countExtinf);
                } else if (thisTeg.contains(EXT_X_CUE_OUT_CONT) ||
                        thisTeg.contains(EXT_X_CUE_OUT) ||
                        thisTeg.contains(EXT_OATCLS_SCTE35)) {

                    if (thisTeg.contains(EXT_X_CUE_OUT_CONT)){
                        // Only a first CONT tag with two or more #EXTINF after it ends the break:
                        // tags ending CUE-OUT-CONT, EXTINF, EXTINF return CueIn(true, 2).
                        // Otherwise this flag clears and later CONT tags lose this exit.
                        if (onFirstCueOut & countExtinf > 1){
                            return new ScteClass.CueIn(true, countExtinf);
                        } else {
                            onFirstCueOut = false;
                            onCueOut = true;
                        }
                    } else {
                        onCueOut = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the break counts as over, with a count of 0.
            return new ScteClass.CueIn(true, 0);
        }

        // Any cue-out-related tag passed without an early return means the break is still open.
        if (onCueOut)
            return new ScteClass.CueIn(false, 0);
        else
            return new ScteClass.CueIn(true, 0); // No Cue in tag no Cue out in tag
    }
}
