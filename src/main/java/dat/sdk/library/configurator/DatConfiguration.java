package dat.sdk.library.configurator;

/**
 * The SDK's mid-roll settings, set once by the host with {@link #setMidrollConfiguration}: its DAT
 * id, the unique program ids of federal and regional breaks and whether each kind is shown, and
 * how long before a cue's start the mid-roll is started (ms).
 */
public final class DatConfiguration {
    private static volatile String datId = "";
    private static volatile int upidFed = 3;
    private static volatile int upidReg = 1;
    private static volatile boolean midrollFed = true;
    private static volatile boolean midrollReg = true;
    private static volatile long midrollDelay = 0L;

    private DatConfiguration() {
    }

    public static void setMidrollConfiguration(String datId, int upidFed, int upidReg, boolean midrollFed,
                                               boolean midrollReg, long midrollDelay) {
        DatConfiguration.datId = datId;
        DatConfiguration.upidFed = upidFed;
        DatConfiguration.upidReg = upidReg;
        DatConfiguration.midrollFed = midrollFed;
        DatConfiguration.midrollReg = midrollReg;
        DatConfiguration.midrollDelay = midrollDelay;
    }

    public static String getDatId() {
        return datId;
    }

    public static int getUpidFed() {
        return upidFed;
    }

    public static int getUpidReg() {
        return upidReg;
    }

    public static boolean isMidrollFed() {
        return midrollFed;
    }

    public static boolean isMidrollReg() {
        return midrollReg;
    }

    public static long getMidrollDelay() {
        return midrollDelay;
    }
}
