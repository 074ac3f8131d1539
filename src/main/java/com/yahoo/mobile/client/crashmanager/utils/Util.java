package com.yahoo.mobile.client.crashmanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility operations.
 */
public final class Util {
    /**
     * Cached once so toUtf8 can use the Charset overload of getBytes, which throws no checked
     * exception.
     */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Copies the given input stream to the given output stream, flushes the output stream,
     * then closes both streams. Closing the streams is equivalent to invoking
     * {@link #safeClose(Closeable)} on them: any exceptions are caught and ignored.
     */
    public static void copyStreamsClosing(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[4096];
            int len;
            // For a non-empty buffer, read blocks until at least one byte arrives or returns -1,
            // so the loop runs until end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Flushing inside the try lets a flush failure reach the caller, while the finally
            // block still closes both streams.
            out.flush();
        } finally {
            // Both closes run even when copying fails. Their own errors are swallowed, so the copy
            // or flush exception is the one the caller sees.
            safeClose(in);
            safeClose(out);
        }
    }

    /**
     * Returns a new UUID string.
     */
    public static String getRandomUuidString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the SHA-1 digest for the given input, or {@code null} if unsupported.
     */
    public static byte[] getSha1Digest(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(input);
        } catch (NoSuchAlgorithmException e) {
            Log.exception(e, "in getSha1Digest");
            return null;
        }
    }

    /**
     * Returns the gzip-compressed form of the given input.
     */
    public static byte[] gzipDeflate(byte[] input) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream out = null;
            try {
                out = new GZIPOutputStream(baos);
                out.write(input);
                // Calling finish inside the try sends a failure while writing the gzip trailer to
                // the catch, which returns null. The close in finally ignores its own errors.
                out.finish();
            } finally {
                safeClose(out);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            Log.exception(e, "in Util.gzipDeflate(byte[])");
            return null;
        }
    }

    /**
     * Returns the gzip-compressed form of the given input file contents.
     */
    public static byte[] gzipDeflate(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so baos holds complete output only after
            // this call returns. A missing or unreadable file returns null.
            Util.copyStreamsClosing(in, new GZIPOutputStream(baos)); // flushes, closes
            return baos.toByteArray();
        } catch (IOException e) {
            Log.exception(e, "in Util.gzipDeflate(File)");
            return null;
        }
    }

    /**
     * Returns the gzip-compressed UTF-8 encoded bytes of the given input.
     */
    public static byte[] gzipDeflate(String input) {
        // A null input throws NullPointerException from toUtf8 rather than returning null.
        return gzipDeflate(toUtf8(input));
    }

    /**
     * Returns {@code true} if the given string is null or empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * List filenames in the given directory matching the given pattern. Returns an empty array
     * if no directory is found or nothing matches the given pattern.
     */
    public static String[] listDir(
            File dir,
            final Pattern pattern) {
        // File.list returns null when dir is not a directory or cannot be read.
        String[] result = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // matches() must match the whole filename, not just a part of it.
                return pattern.matcher(filename).matches();
            }
        });
        return result != null ? result : new String[0];
    }

    /**
     * List filenames in the given directory with the given suffix. Returns an empty array
     * if no directory is found or nothing matches the given pattern.
     */
    public static String[] listDir(
            File dir,
            String suffix) {
        // Quoting makes the suffix literal. For example, ".log" matches "a.log" but not "alog".
        Pattern pattern = Pattern.compile(".*" + Pattern.quote(suffix) + "$");
        return listDir(dir, pattern);
    }

    /**
     * Reads up to maxLength characters from the given stream and returns them as a string,
     * or null if nothing was read. The stream is not closed.
     */
    public static String readStream(InputStream inputStream, int maxLength) throws IOException {
        // The reader uses the platform default charset, and maxLength counts chars, not bytes.
        InputStreamReader reader = new InputStreamReader(inputStream);
        // A maxLength of 0 always returns null, and a negative one throws
        // NegativeArraySizeException.
        char[] buf = new char[maxLength];

        int i;
        int n;
        // Partial reads accumulate until maxLength chars or end of stream. For example, with
        // maxLength 10, reads of 4 and 6 give i = 10.
        for (i = 0; i < maxLength && (n = reader.read(buf, i, maxLength - i)) > 0; i += n);
        if (i > 0) {
            return new String(buf, 0, i);
        } else {
            return null;
        }
    }

    /**
     * Safely closes the given resource. This is a convenience method to guard against null
     * and other exceptions during resource clean up.
     */
    public static void safeClose(Closeable resource) {
        if (resource != null) {
            try {
                // Runtime exceptions from close are swallowed too, so cleanup in a finally block
                // never masks the primary exception.
                resource.close();
            } catch (IOException | RuntimeException e) {
                // ignore, nothing to do
            }
        }
    }

    /**
     * Splits the given pathname into its base and extension. Returns an array of two
     * Strings, where the first element represents the base and the second represents
     * the extension. If no extension is found, the returned extension string is an
     * empty string. Note that this method is path-aware, in other words pathnames
     * that look like the following are treated as expected:
     *
     *      /path/to/this.file.ext ==> (/path/to/this.file, .ext)
     *      /path/to/that.dir/file ==> (/path/to/that.dir/file, ) [no extension]
     *
     * @param path pathname to split
     * @return a 2-element array {base, ext}
     */
    public static String[] splitExt(String path) {
        // Only '/' counts as a separator. When either character is absent, lastIndexOf gives -1,
        // so a path with no slash still compares correctly.
        int sep = path.lastIndexOf("/"), ext = path.lastIndexOf(".");
        // For example, "/a/.profile" gives sep 2 and ext 3. The loop body never runs, so the
        // result is ("/a/.profile", "").
        if (ext > sep) {
            // a name made only of dots before the last dot has no extension
            for (int i = sep + 1; i < ext; i++) {
                if (path.charAt(i) != '.') {
                    return new String[] {path.substring(0, ext), path.substring(ext)};
                }
            }
        }
        return new String[] {path, ""};
    }

    /**
     * Returns a hexadecimal String representation of the given byte array.
     */
    public static String toHexString(byte[] bytes) {
        return (bytes == null) ? null : toHexString(bytes, 0, bytes.length);
    }

    /**
     * Returns a hexadecimal String representation of the given byte array chunk.
     */
    public static String toHexString(byte[] bytes, int offset, int length) {
        if (bytes == null) return null;
        // The output is always 2 * length chars. offset + length must stay within bytes, or the
        // loop throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[length * 2];
        for (int i = offset, n = offset + length, j = 0; i < n; i++) {
            // Masking drops sign extension. For example, byte -1 becomes 255 and yields "ff".
            int v = bytes[i] & 0xFF;
            chars[j++] = HEX_DIGITS[(v >> 4) & 0x0F];
            chars[j++] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Returns a datetime in ISO8601-compatible format with millisecond
     * precision, for example: "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ". If the date is
     * null, the current date/time is used.
     */
    public static String toIso8601String(Date date) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

        return new java.text.SimpleDateFormat(ISO8601_FORMAT, Locale.US)
            .format(date == null ? new Date() : date);
    }

    /**
     * Returns a datetime in ISO8601-compatible format with millisecond
     * precision (see {@link #toIso8601String(Date)}) for the given date/time
     * expressed as milliseconds since January 1, 1970 GMT.
     */
    public static String toIso8601String(long millis) {
        return toIso8601String(new Date(millis));
    }

    /**
     * Returns a JSON String representation of the given Map. If the map is
     * null, null is returned. A new {@link JSONObject} is created.
     */
    public static String toJsonString(Map map) {
        return (map == null) ? null : new JSONObject(map).toString();
    }

    /**
     * Returns a (possibly indented) JSON String representation of the given Map. If the map is
     * null, null is returned. If the returned JSON string cannot be represented, null is
     * returned. A new {@link JSONObject} is created.
     */
    public static String toJsonString(Map map, int indentSpaces) {
        try {
            return (map == null) ? null : new JSONObject(map).toString(indentSpaces);
        } catch (JSONException x) {
            // null here means either a null map or a map that could not be serialized.
            return null;
        }
    }

    /**
     * Returns a URL-encoded string representation of the given input.
     */
    public static String toUrlEncodedString(String input) {
        try {
            return URLEncoder.encode(input, UTF8_CHARSET.name());
        } catch (UnsupportedEncodingException e) {
            // unlikely to happen, but guarantee some return value just in case
            return URLEncoder.encode(input);
        }
    }

    /**
     * Returns the UTF-8 encoded byte array form of the given input.
     */
    public static byte[] toUtf8(String input) {
        return input.getBytes(UTF8_CHARSET);
    }

    /**
     * Returns the given string trimmed to the specified max length after the original string
     * is trimmed. If the string is null, null is returned.
     */
    public static String trimString(String value, int max) {
        if (value == null) return null;
        value = value.trim();
        // The cut is trimmed again, so the result can be shorter than max. For example, "  ab cd
        // " with max 3 becomes "ab cd", then "ab ", then "ab".
        return value.length() > max ? value.substring(0, max).trim() : value;
    }

    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
