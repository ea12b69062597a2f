/*
 * Turns an SCTE-35 cue string into a SpliceInfoSection. bytes strips quotes and picks hex or
 * base64, Bits walks the result most significant bit first, and base64Decode checks the header
 * before readSpliceInsert fills the splice_insert fields in stream order. Every read and skip
 * checks the bits left, so a short section ends in DecodingException rather than an index error,
 * and text that is neither hex nor base64 does too.
 */
package dat.sdk.library.sctedecoder;

import java.util.Base64;

/**
 * Reads an SCTE-35 splice_info_section (ANSI/SCTE 35) as manifests carry it: base64 (HLS
 * #EXT-OATCLS-SCTE35 and #EXT-X-SCTE35 CUE=, DASH events) or hexadecimal with a 0x prefix (the
 * SCTE35-OUT attribute of #EXT-X-DATERANGE). Surrounding quotes are dropped. The section header is
 * checked (table id 0xFC, length, not encrypted) and a splice_insert command is read in full; the
 * CRC is not checked.
 */
public final class Scte35DecoderSimplified {
    private static final int TABLE_ID = 0xFC;
    /**
     * Durations are in 90 kHz ticks: a break_duration of 2,700,000 ticks gives 30.0 seconds.
     */
    private static final double TICKS_PER_SECOND = 90000.0;

    private Scte35DecoderSimplified() {
    }

    public static SpliceInfoSection base64Decode(String encoded) throws DecodingException {
        Bits b = new Bits(bytes(encoded));
        if (b.read(8) != TABLE_ID) throw new DecodingException("table_id is not 0xFC");
        b.skip(4); // section_syntax_indicator, private_indicator, sap_type
        // section_length counts the bytes after this field, so the whole section needs 3 more: a
        // length of 37 needs at least 40 bytes.
        int sectionLength = (int) b.read(12);
        if (sectionLength + 3 > b.data.length) {
            throw new DecodingException("section_length " + sectionLength + " exceeds the " + b.data.length + " bytes given");
        }
        b.skip(8); // protocol_version
        if (b.read(1) == 1) throw new DecodingException("encrypted splice_info_section");
        // splice_command_length is skipped unused; the command is walked field by field from its
        // own flags instead.
        b.skip(6 + 33 + 8 + 12 + 12); // encryption_algorithm, pts_adjustment, cw_index, tier, splice_command_length
        SpliceInfoSection section = new SpliceInfoSection();
        section.spliceCommandType = (int) b.read(8);
        // Any other command type stops the parse right after the type byte, so the rest of the
        // section is not read.
        if (section.spliceCommandType == SpliceInfoSection.SPLICE_INSERT) {
            readSpliceInsert(b, section.spliceInsert);
        }
        return section;
    }

    private static void readSpliceInsert(Bits b, SpliceInfoSection.SpliceInsert insert) throws DecodingException {
        insert.spliceEventID = b.read(32);
        insert.spliceEventCancelIndicator = (int) b.read(1);
        b.skip(7);
        // A cancelled event carries no further fields, so the out-of-network flag, duration,
        // program id and avail numbers stay at zero.
        if (insert.spliceEventCancelIndicator == 1) return;
        insert.outOfNetworkIndicator = (int) b.read(1);
        boolean programSplice = b.read(1) == 1;
        boolean hasDuration = b.read(1) == 1;
        boolean immediate = b.read(1) == 1;
        b.skip(4);
        // A program splice has one splice_time unless it is immediate; a component splice has a
        // count, then a tag and, when not immediate, a time for each component.
        if (programSplice && !immediate) skipSpliceTime(b);
        if (!programSplice) {
            int components = (int) b.read(8);
            for (int i = 0; i < components; i++) {
                b.skip(8); // component_tag
                if (!immediate) skipSpliceTime(b);
            }
        }
        if (hasDuration) {
            insert.breakDuration.autoReturn = (int) b.read(1);
            b.skip(6);
            insert.breakDuration.duration_sec = b.read(33) / TICKS_PER_SECOND;
        }
        // These fields follow the optional times and duration, so a wrong bit count anywhere above
        // shifts them.
        insert.uniqueProgramID = (int) b.read(16);
        insert.availNum = (int) b.read(8);
        insert.availsExpected = (int) b.read(8);
    }

    private static void skipSpliceTime(Bits b) throws DecodingException {
        // time_specified_flag, then 6 reserved bits and a 33-bit pts_time, or 7 reserved bits
        b.skip(b.read(1) == 1 ? 6 + 33 : 7);
    }

    private static byte[] bytes(String encoded) throws DecodingException {
        if (encoded == null) throw new DecodingException("no data");
        String text = encoded.trim();
        // Quotes are dropped only when both ends have one; a lone quote is passed on to the
        // decoders.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1).trim();
        }
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                String hex = text.substring(2);
                if (hex.length() % 2 != 0) throw new DecodingException("odd number of hex digits");
                byte[] out = new byte[hex.length() / 2];
                for (int i = 0; i < out.length; i++) {
                    // A non-hex pair makes parseInt throw NumberFormatException, a subclass of
                    // IllegalArgumentException, which the catch below turns into
                    // DecodingException.
                    out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                return out;
            }
            // The basic decoder rejects characters outside the base64 alphabet, line breaks
            // included, with IllegalArgumentException.
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new DecodingException("neither base64 nor 0x hex: " + e.getMessage());
        }
    }

    /** Big-endian bit reader. */
    private static final class Bits {
        final byte[] data;
        private int position;

        Bits(byte[] data) {
            this.data = data;
        }

        long read(int count) throws DecodingException {
            if (position + count > data.length * 8) throw new DecodingException("section ends early");
            long value = 0;
            for (int i = 0; i < count; i++, position++) {
                // position >> 3 picks the byte and 7 - (position & 7) the bit counted from its
                // top, so position 10 reads the third bit of byte 1; & 1 also drops the sign
                // extension of negative bytes.
                value = (value << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
            }
            return value;
        }

        void skip(int count) throws DecodingException {
            if (position + count > data.length * 8) throw new DecodingException("section ends early");
            position += count;
        }
    }
}
