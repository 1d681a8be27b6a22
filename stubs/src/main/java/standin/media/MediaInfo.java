// Stand-in for the phone's media engine: reads what a player needs from the media itself, the
// format, the duration (WAV header, MPEG audio frame headers, MIDI events and tempo, MP4/3GP
// movie header), the title where the file holds one (WAV INFO, ID3, MIDI track name, MP4 item
// list), and for video the picture size and frames.
package standin.media;

import java.io.UnsupportedEncodingException;

final class MediaInfo {
    static final int WAV = 1, MIDI = 2, MP3 = 3, MP4 = 4;

    int format;
    long duration = -1; // microseconds
    String title;
    int width, height, frames;
    private boolean video;

    /** @throws IllegalArgumentException when the data is no media this engine knows */
    static MediaInfo read(byte[] d) {
        MediaInfo m = new MediaInfo();
        try {
            if (d.length >= 12 && tag(d, 0).equals("RIFF") && tag(d, 8).equals("WAVE")) m.wav(d);
            else if (d.length >= 14 && tag(d, 0).equals("MThd")) m.midi(d);
            else if (d.length >= 12 && tag(d, 4).equals("ftyp")) m.mp4(d, 0, d.length);
            else m.mp3(d);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("damaged media");
        }
        // Media that is recognised but has no readable duration (a WAV whose fmt chunk does not
        // come before data, a MIDI with division 0, an MP4 without mvhd, an MP3 with no frames) is
        // refused here, where a JSR-135 player may instead report TIME_UNKNOWN.
        if (m.duration < 0) throw new IllegalArgumentException("unsupported media");
        return m;
    }

    boolean isVideo() {
        return video;
    }

    private void wav(byte[] d) {
        long byteRate = 0;
        for (int p = 12; p + 8 <= d.length; ) {
            String id = tag(d, p);
            int size = le32(d, p + 4);
            if (size < 0) break;
            if (id.equals("fmt ") && p + 20 <= d.length) byteRate = le32(d, p + 16) & 0xFFFFFFFFL;
            else if (id.equals("data") && byteRate > 0) {
                long n = Math.min(size & 0xFFFFFFFFL, d.length - p - 8);
                format = WAV;
                duration = n * 1000000L / byteRate;
            } else if (id.equals("LIST") && p + 12 <= d.length && tag(d, p + 8).equals("INFO")) {
                for (int q = p + 12; q + 8 <= Math.min(p + 8 + size, d.length); ) {
                    int n = le32(d, q + 4);
                    if (n < 0 || q + 8 + n > d.length) break;
                    if (tag(d, q).equals("INAM")) title = text(d, q + 8, n, "ISO-8859-1").trim(); // ends in a NUL
                    q += 8 + n + (n & 1);
                }
            }
            p += 8 + size + (size & 1);
        }
    }

    private void midi(byte[] d) {
        int tracks = be16(d, 10), division = be16(d, 12);
        // tempo changes as (tick, microseconds per quarter note), kept in tick order
        long[] ticks = new long[16], tempos = new long[16];
        int nTempo = 0;
        long end = 0;
        int p = 8 + be32(d, 4);
        for (int t = 0; t < tracks && p + 8 <= d.length; t++) {
            if (!tag(d, p).equals("MTrk")) break;
            int stop = Math.min(p + 8 + be32(d, p + 4), d.length);
            long tick = 0;
            int q = p + 8, status = 0;
            while (q < stop) {
                long delta = 0;
                int b;
                do {
                    b = d[q++] & 0xFF;
                    delta = (delta << 7) | (b & 0x7F);
                } while ((b & 0x80) != 0 && q < stop);
                tick += delta;
                if (q >= stop) break;
                int s = d[q] & 0xFF;
                if (s >= 0x80) q++; else s = status;
                if (s == 0xFF) {
                    int type = d[q++] & 0xFF;
                    int len = 0;
                    do {
                        b = d[q++] & 0xFF;
                        len = (len << 7) | (b & 0x7F);
                    } while ((b & 0x80) != 0);
                    if (type == 0x51 && len == 3 && q + 3 <= stop) {
                        if (nTempo == ticks.length) {
                            ticks = grow(ticks);
                            tempos = grow(tempos);
                        }
                        int i = nTempo++;
                        while (i > 0 && ticks[i - 1] > tick) {
                            ticks[i] = ticks[i - 1];
                            tempos[i] = tempos[i - 1];
                            i--;
                        }
                        ticks[i] = tick;
                        tempos[i] = ((d[q] & 0xFF) << 16) | ((d[q + 1] & 0xFF) << 8) | (d[q + 2] & 0xFF);
                    } else if (type == 0x03 && t == 0 && title == null && q + len <= stop) {
                        title = text(d, q, len, "ISO-8859-1");
                    }
                    q += len;
                    if (type == 0x2F) break;
                } else if (s == 0xF0 || s == 0xF7) {
                    int len = 0;
                    do {
                        b = d[q++] & 0xFF;
                        len = (len << 7) | (b & 0x7F);
                    } while ((b & 0x80) != 0);
                    q += len;
                } else {
                    status = s;
                    int hi = s & 0xF0;
                    q += (hi == 0xC0 || hi == 0xD0) ? 1 : 2;
                }
            }
            if (tick > end) end = tick;
            p = stop;
        }
        if (division == 0) return;
        long us;
        if ((division & 0x8000) != 0) {
            int fps = 256 - (division >> 8);
            us = end * 1000000L / (fps * (division & 0xFF));
        } else {
            us = 0;
            long at = 0, tempo = 500000;
            for (int i = 0; i < nTempo && ticks[i] < end; i++) {
                us += (ticks[i] - at) * tempo / division;
                at = ticks[i];
                tempo = tempos[i];
            }
            us += (end - at) * tempo / division;
        }
        format = MIDI;
        duration = us;
    }

    private static final int[][] BITRATES = { // kbit/s: MPEG-1 layers 1..3, MPEG-2/2.5 layer 1, layers 2/3
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
    };
    private static final int[] RATES = {44100, 48000, 32000};

    private void mp3(byte[] d) {
        int p = 0, end = d.length;
        if (end >= 10 && tag(d, 0).startsWith("ID3")) {
            int size = ((d[6] & 0x7F) << 21) | ((d[7] & 0x7F) << 14) | ((d[8] & 0x7F) << 7) | (d[9] & 0x7F);
            id3v2(d, d[3], Math.min(10 + size, end));
            p = 10 + size;
        }
        if (end >= 128 && tag(d, end - 128).startsWith("TAG")) {
            if (title == null) title = text(d, end - 125, 30, "ISO-8859-1").trim();
            end -= 128;
        }
        double seconds = 0;
        int frames = 0;
        while (p + 4 <= end) {
            int h = be32(d, p);
            int version = (h >> 19) & 3, layer = (h >> 17) & 3, bi = (h >> 12) & 15, si = (h >> 10) & 3;
            if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 0 || bi == 0 || bi == 15 || si == 3) {
                if (frames > 0) break; // the audio ends where the frames end
                p++; // look for the first frame
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = RATES[si] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int row = mpeg1 ? 3 - layer : layer == 3 ? 3 : 4;
            int bitrate = BITRATES[row][bi] * 1000, pad = (h >> 9) & 1, len, samples;
            if (layer == 3) {
                samples = 384;
                len = (12 * bitrate / rate + pad) * 4;
            } else {
                samples = layer == 1 && !mpeg1 ? 576 : 1152;
                len = samples / 8 * bitrate / rate + pad;
            }
            if (frames == 0 && p + len + 4 <= end && (be32(d, p + len) & 0xFFE00000) != 0xFFE00000) {
                p++; // a stray sync pattern, not followed by a second frame
                continue;
            }
            seconds += (double) samples / rate;
            frames++;
            p += len;
        }
        if (frames > 0) {
            format = MP3;
            duration = (long) (seconds * 1000000);
        }
    }

    private void id3v2(byte[] d, int major, int end) {
        int idLen = major == 2 ? 3 : 4, head = major == 2 ? 6 : 10;
        for (int p = 10; p + head <= end; ) {
            String id = tag(d, p).substring(0, idLen);
            int size;
            if (major == 2) size = ((d[p + 3] & 0xFF) << 16) | ((d[p + 4] & 0xFF) << 8) | (d[p + 5] & 0xFF);
            else if (major == 4) size = ((d[p + 4] & 0x7F) << 21) | ((d[p + 5] & 0x7F) << 14) | ((d[p + 6] & 0x7F) << 7) | (d[p + 7] & 0x7F);
            else size = be32(d, p + 4);
            if (id.charAt(0) == 0 || size <= 0 || p + head + size > end) return;
            if (id.equals("TIT2") || id.equals("TT2")) {
                int enc = d[p + head];
                String cs = enc == 0 ? "ISO-8859-1" : enc == 1 ? "UTF-16" : enc == 2 ? "UTF-16BE" : "UTF-8";
                String s = text(d, p + head + 1, size - 1, cs);
                int z = s.indexOf('\0');
                title = z >= 0 ? s.substring(0, z) : s;
                return;
            }
            p += head + size;
        }
    }

    /** Walks the boxes of an MP4/3GP file: movie duration, title, and size and frames of a video track. */
    private void mp4(byte[] d, int p, int end) {
        while (p + 8 <= end) {
            int size = be32(d, p);
            String type = tag(d, p + 4);
            if (size < 8 || p + size > end) size = end - p;
            int body = p + 8;
            if (type.equals("moov") || type.equals("mdia") || type.equals("minf") || type.equals("stbl")
                    || type.equals("udta") || type.equals("ilst")) {
                mp4(d, body, p + size);
            } else if (type.equals("meta")) {
                mp4(d, body + 4, p + size);
            } else if (type.equals("\u00A9nam") && tag(d, body + 4).equals("data")) {
                title = text(d, body + 16, be32(d, body) - 16, "UTF-8");
            } else if (type.equals("trak")) {
                MediaInfo t = new MediaInfo();
                t.mp4(d, body, p + size);
                if (t.video && !video) {
                    video = true;
                    width = t.width;
                    height = t.height;
                    frames = t.frames;
                }
            } else if (type.equals("mvhd")) {
                boolean v1 = d[body] == 1;
                long scale = be32(d, body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                long dur = v1 ? ((long) be32(d, body + 24) << 32) | (be32(d, body + 28) & 0xFFFFFFFFL)
                        : be32(d, body + 16) & 0xFFFFFFFFL;
                if (scale > 0) {
                    format = MP4;
                    duration = dur * 1000000L / scale;
                }
            } else if (type.equals("tkhd")) { // in a track: its picture size
                width = be32(d, p + size - 8) >>> 16;
                height = be32(d, p + size - 4) >>> 16;
            } else if (type.equals("hdlr") && tag(d, body + 8).equals("vide")) {
                video = true;
            } else if (type.equals("stsz")) {
                frames = be32(d, body + 8);
            }
            p += size;
        }
    }

    private static long[] grow(long[] a) {
        long[] b = new long[a.length * 2];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private static String tag(byte[] d, int p) {
        return p + 4 <= d.length ? text(d, p, 4, "ISO-8859-1") : "";
    }

    private static String text(byte[] d, int p, int n, String charset) {
        try {
            return new String(d, p, Math.max(0, Math.min(n, d.length - p)), charset);
        } catch (UnsupportedEncodingException e) {
            return new String(d, p, n);
        }
    }

    private static int le32(byte[] d, int p) {
        return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8) | ((d[p + 2] & 0xFF) << 16) | (d[p + 3] << 24);
    }

    private static int be32(byte[] d, int p) {
        return (d[p] << 24) | ((d[p + 1] & 0xFF) << 16) | ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
    }

    private static int be16(byte[] d, int p) {
        return ((d[p] & 0xFF) << 8) | (d[p + 1] & 0xFF);
    }
}
