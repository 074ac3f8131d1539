/*
 * Builds a multipart/form-data request body in memory: each appendPart writes a delimiter line,
 * part headers and raw bytes into a ByteArrayOutputStream, and appendEpilogue writes the closing
 * delimiter once and marks the form finished. writeTo appends that epilogue before copying the
 * buffer out, after which appendPart throws. The random boundary chosen at construction is shared
 * by every delimiter and by the value contentType returns, so the header and the body must come
 * from the same instance.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MultiPartForm implements Closeable {

    private static final String CONTENT_TRANSPORT_BINARY = "binary";
    private static final String MULTI_PART_FORM_BOUNDARY = "--";
    private static final String EOL = "\r\n";
    private final ByteArrayOutputStream body;
    private final String boundary;
    private final Stopwatch stopwatch;
    private boolean finished;

    public MultiPartForm() {
        this(1024);
    }

    /**
     * estimatedSize only sizes the initial buffer; the stream grows as needed when parts exceed
     * it.
     */
    public MultiPartForm(int estimatedSize) {
        boundary = generateBoundary();
        finished = false;
        stopwatch = null;
        int fudge = 2 + boundary.length() + 4; // leading "--" plus trailing "--\r\n"
        body = new ByteArrayOutputStream(estimatedSize + fudge);
    }

    private MultiPartForm appendUtf8(String string) {
        byte[] utf8Bytes = Util.toUtf8(string);
        writeBytes(utf8Bytes);
        return this;
    }

    private MultiPartForm writeBytes(byte[] bytes) {
        body.write(bytes, 0, bytes.length);
        return this;
    }

    /**
     * Guarded by finished, so repeated calls, including the one inside writeTo, write the closing
     * delimiter only once.
     */
    public void appendEpilogue() {
        if (finished) {
            return;
        }
        appendUtf8(MULTI_PART_FORM_BOUNDARY)
                .appendUtf8(boundary)
                .appendUtf8(MULTI_PART_FORM_BOUNDARY)
                .appendUtf8(EOL);
        finished = true;
        if (stopwatch != null) {
            stopwatch.done();
        }
    }

    public void appendPart(String name, byte[] bytes, String contentType) {
        appendPart(name, bytes, contentType, null);
    }

    public void appendPart(String name, byte[] bytes, String contentType, String filename) {
        if (finished) {
            throw new IllegalStateException("appendPart called after appendEpilogue");
        }

        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        if (contentType == null) {
            throw new IllegalArgumentException("contentType must not be null");
        }

        // Null or empty payloads are skipped without writing any header; name and contentType are
        // still checked first.
        if (bytes == null || bytes.length == 0) {
            return;
        }

        // Each part is "--boundary", a Content-Disposition line with the URL-encoded name and
        // optional filename, Content-Type and Content-Transfer-Encoding lines, a blank line, the
        // bytes, and a trailing CRLF.
        appendUtf8(MULTI_PART_FORM_BOUNDARY).appendUtf8(boundary).appendUtf8(EOL);
        appendUtf8("Content-Disposition: form-data; name=").appendUtf8("\"");

        appendUtf8(Util.toUrlEncodedString(name)).appendUtf8("\"");
        if (filename != null) {
            appendUtf8("; filename=\"").appendUtf8(Util.toUrlEncodedString(filename))
                    .appendUtf8("\"");
        }
        appendUtf8(EOL);
        // contentType is written verbatim, unlike name and filename, which are URL-encoded.
        appendUtf8("Content-Type: ").appendUtf8(contentType).appendUtf8(EOL);
        appendUtf8("Content-Transfer-Encoding: ").appendUtf8(CONTENT_TRANSPORT_BINARY)
                .appendUtf8(EOL).appendUtf8(EOL);
        writeBytes(bytes);
        appendUtf8(EOL);
    }

    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void close() throws IOException {
        body.close();
    }

    public void writeTo(OutputStream stream) throws IOException {
        appendEpilogue();
        body.writeTo(stream);
    }

    /**
     * Counts bytes buffered so far; the closing delimiter is included only after appendEpilogue or
     * writeTo has run.
     */
    public int contentLength() {
        return body.size();
    }

    private static String generateBoundary() {
        // generate random 128 bit boundary
        byte[] data = new byte[16];
        Random rng = new Random();
        rng.nextBytes(data);
        return Util.toHexString(data);
    }

}
