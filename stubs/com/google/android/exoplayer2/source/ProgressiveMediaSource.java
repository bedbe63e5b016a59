/* Stand-in for ExoPlayer 2's ProgressiveMediaSource and its Factory: opens the item through the data source and
 * reads the sound's length from its header (MP3 frame header with its Xing/Info frame count, or WAV). */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ProgressiveMediaSource {
    // Kbit/s by bitrate index 1..14: MPEG-1 layer I, II, III, then MPEG-2/2.5 layer I, layers II and III.
    private static final int[][] BITRATES = {
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    private final DataSource.Factory dataSourceFactory;
    private final MediaItem mediaItem;

    private ProgressiveMediaSource(DataSource.Factory dataSourceFactory, MediaItem mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }

    /** Opens and reads the source (blocking): the length of the sound in ms. */
    public long durationMs() throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        long length = source.open(new DataSpec(mediaItem.uri));
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                return source.read(buffer, offset, count);
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        }))) {
            in.mark(12);
            byte[] head = bytes(in, 12);
            in.reset();
            if (is(head, 0, "RIFF") && is(head, 8, "WAVE")) return wavMs(in);
            // An ID3v2 tag (10 header bytes, a syncsafe size, 10 more with a footer) comes before the first frame.
            long start = !is(head, 0, "ID3") ? 0 : 10 + ((head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14
                    | (head[8] & 0x7F) << 7 | head[9] & 0x7F) + ((head[5] & 0x10) != 0 ? 10 : 0);
            in.skipBytes((int) start);
            byte[] w = bytes(in, 8192);
            for (int i = 0; i + 4 <= w.length; i++) {
                int b1 = w[i + 1] & 0xFF, b2 = w[i + 2] & 0xFF;
                int version = b1 >> 3 & 3, layer = b1 >> 1 & 3, rateIndex = b2 >> 4, rateOfSamples = b2 >> 2 & 3;
                if ((w[i] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || layer == 0 || rateIndex == 0
                        || rateIndex == 15 || rateOfSamples == 3) continue;
                boolean mpeg1 = version == 3, mono = (w[i + 3] & 0xFF) >> 6 == 3;
                int sampleRate = new int[]{44100, 48000, 32000}[rateOfSamples] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                int samplesPerFrame = layer == 3 ? 384 : layer == 1 && !mpeg1 ? 576 : 1152;
                int kbps = BITRATES[mpeg1 ? 3 - layer : layer == 3 ? 3 : 4][rateIndex - 1];
                // A Xing/Info frame sits after the side information and may give the number of frames.
                int x = i + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                if (x + 12 <= w.length && (is(w, x, "Xing") || is(w, x, "Info")) && (w[x + 7] & 1) != 0) {
                    long frames = (w[x + 8] & 0xFFL) << 24 | (w[x + 9] & 0xFF) << 16 | (w[x + 10] & 0xFF) << 8
                            | w[x + 11] & 0xFF;
                    return frames * samplesPerFrame * 1000 / sampleRate;
                }
                if (length < 0) throw new IOException("Unknown length: " + mediaItem.uri);
                return (length - start - i) * 8 / kbps;
            }
            throw new IOException("Neither MP3 nor WAV: " + mediaItem.uri);
        }
    }

    /** The data chunk's size over the format chunk's byte rate. */
    private static long wavMs(DataInputStream in) throws IOException {
        in.skipBytes(12);
        long byteRate = 0;
        while (true) {
            byte[] chunk = bytes(in, 8);
            if (chunk.length < 8) throw new IOException("WAV without data");
            long size = (chunk[4] & 0xFF | (chunk[5] & 0xFF) << 8 | (chunk[6] & 0xFF) << 16 | (chunk[7] & 0xFFL) << 24);
            if (is(chunk, 0, "data")) return size * 1000 / byteRate;
            byte[] body = bytes(in, (int) (size + (size & 1)));
            if (is(chunk, 0, "fmt ")) byteRate = body[8] & 0xFF | (body[9] & 0xFF) << 8 | (body[10] & 0xFF) << 16
                    | (body[11] & 0xFFL) << 24;
        }
    }

    /** Up to count bytes, fewer at the end of the stream. */
    private static byte[] bytes(InputStream in, int count) throws IOException {
        byte[] b = new byte[count];
        int n = 0;
        for (int r; n < count && (r = in.read(b, n, count - n)) > 0; ) n += r;
        return n == count ? b : Arrays.copyOf(b, n);
    }

    private static boolean is(byte[] b, int at, String text) {
        if (at + text.length() > b.length) return false;
        for (int i = 0; i < text.length(); i++) if (b[at + i] != text.charAt(i)) return false;
        return true;
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(dataSourceFactory, mediaItem);
        }
    }
}
