package com.yahoo.mobile.client.share.logging;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.util.ByteRingBuffer;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * An internal buffer to keep logs resident in memory enabling efficient access to them.
 * </p>
 */
public class LoggingFIFOBuffer
{
    /**
     * Locale.US keeps month names and digits the same whatever the device locale is.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * <p>
     * The smallest the FIFO buffer can be, in bytes: 2^10 = 1K.
     * </p>
     */
    public static final int MIN_LOG_SIZE = 1024;

    /**
     * <p>
     * The largest the FIFO buffer can be, in bytes: 2^20 = 1MB.
     * </p>
     */
    public static final int MAX_LOG_SIZE = 1024 * 1024;

    /**
     * Default log buffer size in bytes , 256KB.
     */
    public static final int DEFAULT_LOG_SIZE = 1024 * 256;

    // These objects will be part of the state for a given date formatter. In this case, we have the default.
    private DateFormatter dateFormatter = new DefaultDateFormatter();
    private LogStringFormatter logFormatter = new DefaultLogStringFormatter();

    private ByteRingBuffer ringBuffer;

    /**
     * <p>
     * Creates a FIFO buffer with the default size.
     * </p>
     *
     * @see #DEFAULT_LOG_SIZE
     */
    public LoggingFIFOBuffer()
    {
        this.ringBuffer = new ByteRingBuffer(DEFAULT_LOG_SIZE);
    }

    /**
     * <p>
     * Creates a FIFO buffer of the specified size. If a value less than {@link #MIN_LOG_SIZE} is specified, the
     * buffer size defaults to {@link #DEFAULT_LOG_SIZE}. If a value greater than {@link #MAX_LOG_SIZE} is specified,
     * the buffer size gets set to max.
     * </p>
     *
     * @param size the size of the buffer
     *
     * @see #DEFAULT_LOG_SIZE
     */
    public LoggingFIFOBuffer(@IntRange(from = 0) final int size)
    {
        // Sizes below MIN_LOG_SIZE fall back to DEFAULT_LOG_SIZE, not to the minimum. For example,
        // 500 becomes 262144 and 2000000 becomes 1048576.
        int requestedSize = size;
        if (requestedSize < MIN_LOG_SIZE)
        {
            requestedSize = DEFAULT_LOG_SIZE;
        }
        if (requestedSize >= MAX_LOG_SIZE)
        {
            requestedSize = MAX_LOG_SIZE;
        }
        this.ringBuffer = new ByteRingBuffer(requestedSize);
    }

    /**
     * <p>
     * Adds a log record to the end of the log.
     * </p>
     *
     * @param timestamp the time when this record was logged in milliseconds since the epoch
     * @param level the log level of this record
     * @param tag the tag for this record
     * @param message the message for this record
     */
    public void addLogRecord(@IntRange(from = 0) final long timestamp, final char level, @NonNull final String tag, @NonNull final String message)
    {
        // Formatting and encoding run outside the lock, so the lock is held only for the ring
        // buffer update.
        final String fullMessage = logFormatter.format(level, tag, message);

        // Each entry is laid out as an 8-byte big-endian timestamp, then the UTF-8 message, then a
        // 0x00 terminator.
        final byte[] timestampBytes = longToBytes(timestamp);
        // The message is capped at capacity minus 9 bytes, so any single entry fits in an empty
        // buffer and the eviction loop below always ends. With capacity 1024 the message gets at
        // most 1015 bytes, and the entry at most 1024.
        final byte[] messageBytes = truncateToUtf8(fullMessage, ringBuffer.capacity() - timestampBytes.length - 1);

        final int entryLength = timestampBytes.length + messageBytes.length + 1;

        synchronized (this)
        {
            // Whole oldest entries are evicted until the new one fits. The timestamp is skipped by
            // length rather than by searching, because its bytes may contain 0x00.
            while (ringBuffer.space() < entryLength)
            {
                // As long as we use a separator for this, we can remove the length
                ringBuffer.discard(timestampBytes.length).discardUntil((byte) 0x00);
            }

            ringBuffer.put(timestampBytes).put(messageBytes).put((byte) 0x00);
        }
    }

    /**
     * <p>
     * Reads all the saved logs as a UTF-8 encoded byte array.
     * </p>
     *
     * @return a byte array of logs in UTF-8.
     */
    @NonNull
    public byte[] readLogBytes()
    {
        return readLogs().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * <p>
     * Reads all the saved logs.
     * </p>
     *
     * @return the saved logs as a string
     */
    @NonNull
    public String readLogs()
    {
        // Avoid expensive allocation and copying that would come from letting the StringBuilder grow dynamically.
        StringBuilder sb = new StringBuilder((int) (1.2 * ringBuffer.capacity()));
        ByteRingBuffer ringCopy;
        // Eight bytes, matching the width written by longToBytes.
        final byte[] timestamp = new byte[8];
        CharBuffer charBuffer = CharBuffer.allocate(1024);
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);

        final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

        synchronized (this)
        {
            // Reading works on a copy, so the stored records are not consumed. Writers wait while
            // the copy is walked.
            ringCopy = new ByteRingBuffer(ringBuffer);

            while (ringCopy.count() > 0)
            {
                ringCopy.get(timestamp);

                sb.append(dateFormatter.format(bytesToLong(timestamp))).append(" ");

                boolean done = false;
                while (!done)
                {
                    // The message is decoded in chunks of up to 1024 bytes, ending at the 0x00
                    // terminator.
                    while (byteBuffer.remaining() > 0)
                    {
                        byte b = ringCopy.get();
                        // A zero byte separates the records.
                        if (b == 0x00)
                        {
                            done = true;
                            break;
                        }

                        byteBuffer.put(b);
                    }

                    // End of input is signalled only once the terminator has been seen. A
                    // multi-byte character split across chunks stays in byteBuffer, and compact()
                    // carries it into the next round. A 1024-byte chunk decodes to at most 1024
                    // chars, so charBuffer cannot overflow.
                    decoder.decode((ByteBuffer) byteBuffer.flip(), charBuffer, done);
                    sb.append(charBuffer.flip());
                    charBuffer.clear();
                    byteBuffer.compact();
                }

                // Flush and reset after each record, so no decoder state carries over into the
                // next record.
                decoder.flush(charBuffer);
                sb.append(charBuffer.flip()).append("\n");
                charBuffer.clear();
                byteBuffer.clear();
                decoder.reset();
            }
        }

        return sb.toString();
    }

    /**
     * <p>
     * Returns the size of this buffer.
     * </p>
     *
     * @return the size of this buffer.
     */
    @IntRange(from = 0)
    public int size()
    {
        return ringBuffer.capacity();
    }

    /**
     * <p>
     * Encodes a string as UTF-8 and truncates it without splitting a multi-byte character sequence.
     * </p>
     *
     * @param message the string to truncate
     * @param numBytes the number of bytes to truncate at
     * @return the UTF-8 bytes, no more than the specified number of bytes in length.
     */
    @NonNull
    static byte[] truncateToUtf8(@NonNull final String message, @IntRange(from = 0) final int numBytes)
    {
        // Every char encodes to at least one UTF-8 byte, so chars beyond numBytes can never fit.
        // Cutting them first avoids encoding the whole string.
        String truncatedMessage = message.length() > numBytes ? message.substring(0, numBytes) : message;
        byte[] asBytes = truncatedMessage.getBytes(StandardCharsets.UTF_8);

        if (asBytes.length <= numBytes)
        {
            return asBytes;
        }

        // asBytes is longer than numBytes here, so index numBytes exists. Walking back over
        // continuation bytes (10xxxxxx) lands on the first byte of the character that crosses the
        // limit, and cutting there keeps only whole characters. For example, "aé" with numBytes 2
        // encodes to 61 C3 A9; index 2 is A9, so i becomes 1 and the result is "a".
        int i = numBytes;
        while (i > 0 && (byte) (asBytes[i] & 0xc0) == (byte) 0x80)
        {
            i--;
        }

        byte[] truncatedBytes = new byte[i];
        System.arraycopy(asBytes, 0, truncatedBytes, 0, i);
        return truncatedBytes;
    }

    /**
     * <p>
     * Converts a long to an eight-byte array.
     * </p>
     *
     * @param value the long to convert.
     * @return the long converted to a byte array.
     */
    @NonNull
    static byte[] longToBytes(@IntRange(from = 0) long value)
    {
        // The most significant byte comes first. For example, 258 becomes 00 00 00 00 00 00 01 02.
        final byte[] result = new byte[8];

        for (int i = 7; i > 0; i--)
        {
            result[i] = (byte) value;
            value >>>= 8;
        }
        result[0] = (byte) value;

        return result;
    }

    /**
     * <p>
     * Converts an eight-byte array into a long.
     * </p>
     *
     * @param bytes the byte array to convert
     * @return the 8-byte array converted to a long
     */
    @IntRange(from = 0)
    static long bytesToLong(@NonNull final byte[] bytes)
    {
        // This is the inverse of longToBytes. The & 0xff stops sign extension, so byte 0x80 adds
        // 128 rather than -128.
        long result = 0;
        for (int i = 0; i < 8; i++)
        {
            result <<= 8;
            result |= (bytes[i] & 0xff);
        }

        return result;
    }

    /**
     * Interface for strategies for log formatting.
     */
    interface LogStringFormatter {

        /**
         * <p>
         * Does the work of formatting the log message.
         * </p>
         *
         * @param level the level to log at
         * @param tag the log tag
         * @param message the log message
         * @return the formatted log message
         */
        @NonNull
        String format(final char level, @NonNull final String tag, @NonNull final String message);
    }

    /**
     * Interface for strategies for date formatting.
     */
    interface DateFormatter {

        /**
         * <p>
         * Does the work of formatting the date string.
         * </p>
         *
         * @param date the date to format
         * @return the formatted date
         */
        @NonNull
        String format(@IntRange(from = 0) final long date);
    }

    /**
     * Produces "[ threadId/threadName -- pid ] level/tag: message". The thread shown is the caller
     * of addLogRecord, because formatting runs on that thread.
     */
    class DefaultLogStringFormatter implements LogStringFormatter {

        @Override
        @NonNull
        public String format(final char level, @NonNull final String tag, @NonNull final String message) {
            return new StringBuilder(1024)
                    .append("[ ")
                    .append(Thread.currentThread().getId())
                    .append("/")
                    .append(Thread.currentThread().getName())
                    .append(" -- ")
                    .append(android.os.Process.myPid())
                    .append(" ] ")
                    .append(level)
                    .append("/")
                    .append(tag)
                    .append(": ")
                    .append(message)
                    .toString();
        }
    }

    class DefaultDateFormatter implements DateFormatter {

        @Override
        @NonNull
        public String format(@IntRange(from = 0) final long date) {
            return DATE_FORMAT.format(new Date(date));
        }
    }
}
