package dat.sdk.library.sctedecoder;

/**
 * The fields of an SCTE-35 splice_info_section that the cue parsers read. Only a splice_insert
 * command fills {@link #spliceInsert}; for any other command it keeps its zero values.
 */
public class SpliceInfoSection {
    public static final int SPLICE_INSERT = 0x05;

    public int spliceCommandType;
    public final SpliceInsert spliceInsert = new SpliceInsert();

    public static class SpliceInsert {
        public long spliceEventID;
        public int spliceEventCancelIndicator;
        public int outOfNetworkIndicator;
        public final BreakDuration breakDuration = new BreakDuration();
        public int uniqueProgramID;
        public int availNum;
        public int availsExpected;
    }

    public static class BreakDuration {
        public int autoReturn;
        /** The break's length in seconds (the 90 kHz duration field divided by 90000). */
        public double duration_sec;
    }
}
