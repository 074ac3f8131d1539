/*
 * Reads a stream fully into bytes or a UTF-8 string, or copies it into another stream; each path
 * goes through one private copy loop with an 8 KB buffer. The close flag decides whether the
 * caller's streams are closed once the copy ends, both when it succeeds and when it throws.
 */
package com.yahoo.mobile.client.share.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream reading and copying; with close the streams are closed afterwards.
 */
public class FileHelper {
    private static final int BUFFER_SIZE = 8192;

    public static String readStreamAsUtf8String(InputStream in, boolean close) throws IOException {
        return new String(readStreamAsByteArray(in, BUFFER_SIZE, close), StandardCharsets.UTF_8);
    }

    public static byte[] readStreamAsByteArray(InputStream in, int sizeHint, boolean close) throws IOException {
        // The hint only presizes the output buffer, which grows as needed. The floor of 32 bytes
        // lets a zero or negative hint still work.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(sizeHint, 32));
        try {
            copy(in, out);
        } finally {
            if (close) {
                // Because this runs in finally, with close set the input is closed even when a
                // read throws.
                in.close();
            }
        }
        return out.toByteArray();
    }

    public static void writeStreamTo(InputStream in, OutputStream out, boolean close) throws IOException {
        try {
            copy(in, out);
            out.flush();
        } finally {
            if (close) {
                in.close();
                out.close();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // read returns -1 only at end of stream, and a read of zero bytes just loops again.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
