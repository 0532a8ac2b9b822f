/*
 * Compresses and restores whole byte arrays in memory. Each method wraps a byte-array stream in a
 * GZIP stream and closes it through IoUtils when done.
 */
package com.android.manager.remoteconf.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of whole byte arrays, as CryptoKit wraps its cipher text.
 */
public class GzipUtils {

    public static byte[] compress(byte[] src) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(src);
        } finally {
            // Closing the GZIP stream writes its trailer, so out is read only after this; reading
            // earlier would give truncated data.
            IoUtils.close(gzip);
        }
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] src) throws IOException {
        // The GZIPInputStream constructor reads the header at once, so input that is not GZIP
        // throws an IOException here.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(src));
        try {
            return IoUtils.getAsByteArray(gzip);
        } finally {
            IoUtils.close(gzip);
        }
    }
}
