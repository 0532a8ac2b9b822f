/*
 * Downloads a URL fully into memory and returns its bytes. A private listener collects each block
 * that the shared HTTPHelper reports during the download, and load throws if the helper's error
 * result reports failure.
 */
package com.obmevel.android.p1.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class URLFileUtils {

    /**
     * Appends every block to an in-memory stream; onStart accepts any length and range without
     * checking them.
     */
    private static class BlockBuffer implements HTTPHelper.OnBlockListener {
        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        private byte[] toByteArray() {
            return buffer.toByteArray();
        }

        @Override
        public boolean onStart(String url, long fileLen, long from, long to) {
            return true;
        }

        @Override
        public boolean onBlock(byte[] block, long readLen) {
            // Only the first readLen bytes of the block are copied, so a partly filled block adds
            // just its valid bytes.
            buffer.write(block, 0, (int)readLen);

            return true;
        }
    }

    public static byte[] load(Context context, String url) throws Exception {
        HTTPHelper httpHelper = HTTPHelper.get(context);

        BlockBuffer blockBuffer = new BlockBuffer();
        // The listener must be set before download is called so that the blocks reach this buffer.
        httpHelper.setBlockListener(blockBuffer);

        /* download the url */
        HTTPHelper.Error error = httpHelper.download(url, 0L);
        if (error.failed())
            throw new Exception("download failed: " + error);

        // The whole body is held in memory until the caller drops the returned array.
        return blockBuffer.toByteArray();
    }
}
