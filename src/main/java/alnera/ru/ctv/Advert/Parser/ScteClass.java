/*
 * Result holders returned by HLSCueParcer; their package-private constructors mean only code in
 * this package creates them.
 */
package alnera.ru.ctv.Advert.Parser;

public class ScteClass {

    public static class CueOut {
        boolean cue_out_tag_exsist;
        /**
         * Number of #EXTINF tags counted from the playlist end up to the cue-out tag; 0 when none
         * was found.
         */
        int turn_on_chunk;
        /**
         * True when the tag just before the cue-out contained #EXT-OATCLS-SCTE35.
         */
        boolean start_of_label;

        CueOut(boolean cue_out_tag_exsist, int turn_on_chunk, boolean start_of_label) {
            this.cue_out_tag_exsist = cue_out_tag_exsist;
            this.turn_on_chunk = turn_on_chunk;
            this.start_of_label = start_of_label;
        }

        public int getTurn_on_chunk() {
            return turn_on_chunk;
        }

        public boolean isCue_out_tag_exsist() {
            return cue_out_tag_exsist;
        }

        public boolean isStart_of_label() {
            return start_of_label;
        }
    }

    public static class CueIn {
        boolean cue_in_tag_exist;
        /**
         * #EXTINF tags counted before the exit was detected; 0 in the fallback results.
         */
        int turn_on_chunk;

        CueIn(boolean cue_in_tag_exist, int turn_on_chunk) {
            this.cue_in_tag_exist = cue_in_tag_exist;
            this.turn_on_chunk = turn_on_chunk;
        }

        public int getTurn_on_chunk() {
            return turn_on_chunk;
        }

        public boolean isCue_in_tag_exist() {
            return cue_in_tag_exist;
        }

        public void setCue_in_tag_exist(boolean cue_in_tag_exist) {
            this.cue_in_tag_exist = cue_in_tag_exist;
        }
    }
}
