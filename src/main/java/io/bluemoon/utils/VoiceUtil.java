package io.bluemoon.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells whether a voice file is in a format the upload takes: MP3, AAC in MP4/M4A/3GP, or AMR.
 * The container is told from the file's first bytes.
 */
public class VoiceUtil {

    public static boolean isUseAudioCodec(String path) {
        byte[] head = new byte[12];
        int n;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // An empty file makes read give -1.
            n = in.read(head);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ignored) {}
            }
        }
        // Files under 12 bytes, and short reads, are refused.
        if (n < 12) {
            return false;
        }
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets.
        String ascii = new String(head, 0, 12, java.nio.charset.Charset.forName("ISO-8859-1"));
        // An ID3 tag opens an MP3 file, and "#!AMR" opens an AMR file.
        if (ascii.startsWith("ID3") || ascii.startsWith("#!AMR")) {
            return true;
        }
        // ISO base media (mp4, m4a, 3gp): a box size, then "ftyp"
        if (ascii.startsWith("ftyp", 4)) {
            return true;
        }
        // a bare MPEG audio frame: 11 sync bits
        return (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
    }
}
