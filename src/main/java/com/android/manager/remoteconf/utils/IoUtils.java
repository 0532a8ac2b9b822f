/*
 * Stream helpers: close quietly shuts any number of streams, getAsByteArray drains a stream into
 * memory in 4 KB reads, getAsString decodes those bytes with a named charset, and write copies one
 * stream into another in 8 KB chunks. The read helpers never close the input stream they are
 * given, so the caller still owns it.
 */
package com.android.manager.remoteconf.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * A null array and null elements are skipped, and every throwable from close is discarded, so
     * one failing stream does not stop the later ones from being closed.
     */
    public static void close(Closeable... stream) {
        if (stream != null) {
            for (Closeable closeable : stream) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
        }
    }

    public static byte[] getAsByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            while (true) {
                final int count = inputStream.read(buffer);
                // Only -1 marks the end of the stream; a zero count is skipped and reading
                // continues.
                if (-1 == count) {
                    break;
                }
                if (count > 0) {
                    byteArrayOutputStream.write(buffer, 0, count);
                }
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            byteArrayOutputStream.close();
        }
    }

    public static String getAsString(InputStream inputStream, String charset) throws IOException {
        return new String(getAsByteArray(inputStream), charset);
    }

    /**
     * Returns the number of bytes copied, e.g. 20000 for a 20000-byte input read as 8192 + 8192 +
     * 3616; os is neither flushed nor closed here.
     */
    public static long write(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        while (true) {
            final int count = is.read(buffer);
            if (-1 == count) {
                break;
            }
            if (count > 0) {
                os.write(buffer, 0, count);
                total += count;
            }
        }
        return total;
    }
}
