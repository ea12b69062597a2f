// The app's stand-in server (stubs/server): the media it serves, made in code, nothing fetched.
// - MPEG-TS segments holding H.264 Baseline video (every frame an IDR picture of I_PCM
//   macroblocks: raw samples, so no encoder is needed), a channel-coloured picture with a white
//   bar that moves from frame to frame; no audio track;
// - live HLS media playlists whose window follows the wall clock, and master playlists;
// - SCTE-35 splice_insert cues (for the player's midroll cue parser) and small PNG logos.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    static final int SEGMENT_SECONDS = 2;
    static final int FPS = 2;
    static final int WINDOW = 4;
    /** Ad break cycle of channels with "scte": a break of BREAK_SEGMENTS segments every CYCLE_SEGMENTS. */
    static final int CYCLE_SEGMENTS = 30, BREAK_SEGMENTS = 5;
    private static final int VIDEO_PID = 0x100, PMT_PID = 0x1000;

    private Media() { }

    /** Number of the newest complete segment at this moment. */
    static long liveSequence() {
        return System.currentTimeMillis() / (SEGMENT_SECONDS * 1000L) - 1;
    }

    static String master(int hiBandwidth, int loBandwidth, String query) {
        String q = query == null || query.isEmpty() ? "" : "?" + query;
        return "#EXTM3U\n#EXT-X-VERSION:3\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=" + hiBandwidth + ",RESOLUTION=128x96,CODECS=\"avc1.42c01e\"\nhi/live.m3u8" + q + "\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=" + loBandwidth + ",RESOLUTION=64x48,CODECS=\"avc1.42c01e\"\nlo/live.m3u8" + q + "\n";
    }

    /** Live media playlist: the last WINDOW complete segments; with cues, SCTE-35 tags mark ad breaks. */
    static String live(long newest, boolean cues) {
        long first = newest - WINDOW + 1;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n')
                .append("#EXT-X-PROGRAM-DATE-TIME:").append(Instant.ofEpochMilli(first * SEGMENT_SECONDS * 1000L)).append('\n');
        for (long seq = first; seq <= newest; seq++) {
            if (cues) {
                long pos = Math.floorMod(seq, CYCLE_SEGMENTS);
                int breakSeconds = BREAK_SEGMENTS * SEGMENT_SECONDS;
                if (pos == 0) {
                    b.append("#EXT-OATCLS-SCTE35:").append(scte35(seq, true, breakSeconds)).append('\n')
                            .append("#EXT-X-CUE-OUT:").append(breakSeconds).append('\n');
                } else if (pos < BREAK_SEGMENTS) {
                    b.append("#EXT-X-CUE-OUT-CONT:ElapsedTime=").append(pos * SEGMENT_SECONDS)
                            .append(",Duration=").append(breakSeconds).append('\n');
                } else if (pos == BREAK_SEGMENTS) {
                    b.append("#EXT-OATCLS-SCTE35:").append(scte35(seq, false, 0)).append('\n')
                            .append("#EXT-X-CUE-IN\n");
                }
            }
            b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n").append(seq).append(".ts\n");
        }
        return b.toString();
    }

    /** A finished (VOD) playlist of n segments named 0.ts .. n-1.ts. */
    static String vod(int n) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int k = 0; k < n; k++) b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000,\n").append(k).append(".ts\n");
        return b.append("#EXT-X-ENDLIST\n").toString();
    }

    // ---- MPEG-TS ----

    /** Segment seq of a stream: SEGMENT_SECONDS*FPS frames; timestamps continue from segment to segment. */
    static byte[] segment(int rgb, int mbWidth, int mbHeight, long seq, int segments) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int perSegment = SEGMENT_SECONDS * FPS, frames = perSegment * segments;
        long first = seq * perSegment;
        // Every frame has the same size, so the continuity counters go on from the segment before.
        int pesSize = accessUnit(rgb, mbWidth, mbHeight, first).length + 14;
        long perFrame = pesSize <= 176 ? 1 : 1 + (pesSize - 176 + 183) / 184;
        int[] cc = {(int) Math.floorMod(first / perSegment, 16L), (int) Math.floorMod(first / perSegment, 16L),
                (int) Math.floorMod(first * perFrame, 16L)};       // PAT, PMT, video
        for (int k = 0; k < frames; k++) {
            long frame = first + k;
            if (k % perSegment == 0) {
                packet(out, 0, true, null, section(0x00, new byte[]{0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}, 1), 0, cc, 0);
                packet(out, PMT_PID, true, null, section(0x02, new byte[]{
                        (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                        0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0}, 1), 0, cc, 1);
            }
            long pts = (90000L + frame * 90000L / FPS) & 0x1FFFFFFFFL;
            byte[] au = accessUnit(rgb, mbWidth, mbHeight, frame);
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.write(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5}, 0, 9);
            pes.write((int) (0x21 | ((pts >> 29) & 0x0E)));
            pes.write((int) (pts >> 22));
            pes.write((int) (((pts >> 14) & 0xFE) | 1));
            pes.write((int) (pts >> 7));
            pes.write((int) (((pts << 1) & 0xFE) | 1));
            pes.write(au, 0, au.length);
            byte[] p = pes.toByteArray();
            long pcr = (pts - 9000) & 0x1FFFFFFFFL;
            for (int off = 0; off < p.length; ) {
                off += packet(out, VIDEO_PID, off == 0, off == 0 ? pcr : null, p, off, cc, 2);
            }
        }
        return out.toByteArray();
    }

    /** Writes one 188-byte packet with as much of data (from off) as fits; returns the bytes taken. */
    private static int packet(ByteArrayOutputStream out, int pid, boolean start, Long pcr, byte[] data, int off, int[] ccs, int ccIndex) {
        int cc = ccs[ccIndex];
        ccs[ccIndex] = (cc + 1) & 15;
        int af = pcr != null ? 8 : 0;                        // adaptation field: length byte + flags + PCR
        int room = 184 - af;
        int n = Math.min(room, data.length - off);
        int stuff = room - n;
        if (stuff > 0 && af == 0) af = Math.max(stuff, 1);   // a stuffing-only adaptation field
        else af += stuff;
        n = 184 - af;
        out.write(0x47);
        out.write((start ? 0x40 : 0) | (pid >> 8));
        out.write(pid & 0xFF);
        out.write((af > 0 ? 0x30 : 0x10) | cc);
        if (af > 0) {
            out.write(af - 1);
            if (af > 1) {
                int used = 2;
                if (pcr != null) {
                    out.write(0x50);                           // random access + PCR
                    out.write((int) (pcr >> 25)); out.write((int) (pcr >> 17));
                    out.write((int) (pcr >> 9)); out.write((int) (pcr >> 1));
                    out.write((int) (((pcr & 1) << 7) | 0x7E)); out.write(0);
                    used = 8;
                } else {
                    out.write(0);
                }
                for (int k = used; k < af; k++) out.write(0xFF);
            }
        }
        out.write(data, off, n);
        return n;
    }

    /** A PSI section (pointer field first) for table PAT (0) or PMT (2) with the given body. */
    private static byte[] section(int table, byte[] body, int id) {
        byte[] s = new byte[1 + 8 + body.length + 4];
        int len = 5 + body.length + 4;
        s[1] = (byte) table;
        s[2] = (byte) (0xB0 | (len >> 8));
        s[3] = (byte) len;
        s[4] = (byte) (id >> 8);
        s[5] = (byte) id;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        int crc = crc32mpeg(s, 1, 8 + body.length);
        for (int k = 0; k < 4; k++) s[9 + body.length + k] = (byte) (crc >>> (24 - 8 * k));
        return s;
    }

    static int crc32mpeg(byte[] a, int off, int len) {
        int crc = 0xFFFFFFFF;
        for (int k = off; k < off + len; k++) {
            crc ^= (a[k] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    // ---- H.264 ----

    /** Access unit delimiter, SPS, PPS and one IDR slice of I_PCM macroblocks. */
    static byte[] accessUnit(int rgb, int mbw, int mbh, long frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 9, 0, new byte[]{0x10});
        Bits sps = new Bits();
        sps.u(8, 66); sps.u(8, 0xC0); sps.u(8, 30);        // Baseline, constraint_set0/1, level 3.0
        sps.ue(0); sps.ue(0); sps.ue(2); sps.ue(1);         // sps id, log2_max_frame_num-4, poc type 2, 1 ref
        sps.u(1, 0); sps.ue(mbw - 1); sps.ue(mbh - 1);
        sps.u(1, 1); sps.u(1, 1); sps.u(1, 0); sps.u(1, 0); // frame_mbs_only, direct_8x8, no crop, no VUI
        sps.trailing();
        nal(out, 7, 3, sps.bytes());
        Bits pps = new Bits();
        pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.ue(0); pps.ue(0); pps.ue(0);
        pps.u(1, 0); pps.u(2, 0); pps.se(0); pps.se(0); pps.se(0);
        pps.u(1, 0); pps.u(1, 0); pps.u(1, 0);
        pps.trailing();
        nal(out, 8, 3, pps.bytes());
        Bits sl = new Bits();
        sl.ue(0); sl.ue(7); sl.ue(0); sl.u(4, 0); sl.ue(frame & 1); // first mb, I slice, pps, frame_num, idr_pic_id
        sl.u(1, 0); sl.u(1, 0); sl.se(0);                   // dec_ref_pic_marking, slice_qp_delta
        int w = mbw * 16, h = mbh * 16;
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, bl = rgb & 0xFF;
        int y0 = clamp(16 + (66 * r + 129 * g + 25 * bl) / 256), cb = clamp(128 + (-38 * r - 74 * g + 112 * bl) / 256),
                cr = clamp(128 + (112 * r - 94 * g - 18 * bl) / 256);
        int barW = Math.max(4, w / 8), barX = (int) ((frame * barW) % w);
        for (int my = 0; my < mbh; my++) {
            for (int mx = 0; mx < mbw; mx++) {
                sl.ue(25);                                   // mb_type I_PCM
                sl.align();
                for (int y = 0; y < 16; y++)
                    for (int x = 0; x < 16; x++) sl.u(8, bar(mx * 16 + x, barX, barW) ? 235 : y0);
                for (int plane = 0; plane < 2; plane++)
                    for (int y = 0; y < 8; y++)
                        for (int x = 0; x < 8; x++) sl.u(8, bar(mx * 16 + 2 * x, barX, barW) ? 128 : plane == 0 ? cb : cr);
            }
        }
        sl.trailing();
        nal(out, 5, 3, sl.bytes());
        return out.toByteArray();
    }

    private static boolean bar(int x, int barX, int barW) { return x >= barX && x < barX + barW; }

    private static int clamp(int v) { return Math.max(16, Math.min(235, v)); }

    /** Start code, NAL header and the payload with emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int type, int refIdc, byte[] rbsp) {
        out.write(new byte[]{0, 0, 0, 1, (byte) (refIdc << 5 | type)}, 0, 5);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) { out.write(3); zeros = 0; }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void bit(int b) { cur = cur << 1 | b; if (++n == 8) { out.write(cur); cur = 0; n = 0; } }
        void u(int bits, long v) { for (int k = bits - 1; k >= 0; k--) bit((int) (v >> k) & 1); }
        void ue(long v) { long x = v + 1; int len = 64 - Long.numberOfLeadingZeros(x); u(len - 1, 0); u(len, x); }
        void se(long v) { ue(v <= 0 ? -2 * v : 2 * v - 1); }
        void align() { while (n != 0) bit(0); }
        void trailing() { bit(1); align(); }
        byte[] bytes() { return out.toByteArray(); }
    }

    // ---- SCTE-35 ----

    /** Base64 splice_info_section with a splice_insert: out of network with a break duration, or back in. */
    static String scte35(long eventId, boolean out, int seconds) {
        Bits b = new Bits();
        b.u(8, 0xFC); b.u(1, 0); b.u(1, 0); b.u(2, 3);
        int cmdLen = out ? 15 : 10;
        b.u(12, 11 + cmdLen + 2 + 4);                       // section_length
        b.u(8, 0); b.u(1, 0); b.u(6, 0); b.u(33, 0); b.u(8, 0); b.u(12, 0xFFF); // pts_adjustment etc., tier
        b.u(12, cmdLen); b.u(8, 5);                         // splice_command_length, splice_insert
        b.u(32, eventId & 0xFFFFFFFFL); b.u(1, 0); b.u(7, 0x7F);
        b.u(1, out ? 1 : 0); b.u(1, 1); b.u(1, out ? 1 : 0); b.u(1, 1); b.u(4, 0xF); // program splice, immediate
        if (out) { b.u(1, 1); b.u(6, 0x3F); b.u(33, seconds * 90000L); }
        b.u(16, eventId & 0xFFFF); b.u(8, 0); b.u(8, 0);    // unique_program_id, avail_num, avails_expected
        b.u(16, 0);                                         // descriptor_loop_length
        byte[] s = b.bytes();
        int crc = crc32mpeg(s, 0, s.length);
        byte[] all = new byte[s.length + 4];
        System.arraycopy(s, 0, all, 0, s.length);
        for (int k = 0; k < 4; k++) all[s.length + k] = (byte) (crc >>> (24 - 8 * k));
        return Base64.getEncoder().encodeToString(all);
    }

    // ---- PNG ----

    /** A size x size logo: the channel colour with a white band across the middle. */
    static byte[] png(int rgb, int size) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            boolean band = y >= size * 2 / 5 && y < size * 3 / 5;
            for (int x = 0; x < size; x++) {
                int c = band && x >= size / 5 && x < size * 4 / 5 ? 0xFFFFFF : rgb;
                raw.write(c >> 16 & 0xFF); raw.write(c >> 8 & 0xFF); raw.write(c & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes();
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
    }
}
