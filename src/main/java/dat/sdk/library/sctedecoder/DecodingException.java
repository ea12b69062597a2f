package dat.sdk.library.sctedecoder;

/**
 * The text given to {@link Scte35DecoderSimplified} is no splice_info_section that can be read.
 */
public class DecodingException extends Exception {
    public DecodingException(String message) {
        super(message);
    }
}
