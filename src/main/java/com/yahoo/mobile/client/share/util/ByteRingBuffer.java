package com.yahoo.mobile.client.share.util;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

/**
 * Implementation of a ring buffer, similar to {@link java.nio.ByteBuffer}. This provides efficient
 * input/output of a byte array of a known capacity without the need to reallocate the array
 * constantly.
 */
public class ByteRingBuffer {
    /**
     * Capacity is data.length. The contents are size bytes starting at head and wrapping past the
     * end of the array.
     */
    private final byte[] data;

    private int head;
    private int size;

    /**
     * A capacity of 0 is allowed; every put then overflows and every get underflows.
     */
    public ByteRingBuffer(final @IntRange(from = 0) int size) {
        if (size < 0) {
            throw new IllegalArgumentException();
        }

        this.data = new byte[size];
        this.size = 0;
        this.head = 0;
    }

    /** Creates a view on the same backing array, starting at the other buffer's position. */
    public ByteRingBuffer(final @NonNull ByteRingBuffer orig) {
        // The backing array is shared, so bytes written through one buffer show up in the other,
        // while head and size are tracked separately.
        this.data = orig.data;
        this.head = orig.head;
        this.size = orig.size;
    }

    /** Reserves count elements and returns the index the first of them is written at. */
    private @IntRange(from = 0) int reserveWrite(final @IntRange(from = 0) int count) {
        int writeIndex = head + size;
        // head < length and size <= length, so one subtraction always brings the index into range.
        // For example, capacity 8, head 6 and size 3 give write index 1.
        if (writeIndex >= data.length) {
            writeIndex -= data.length;
        }

        // There is no bounds check here; callers must check space() first.
        size += count;
        return writeIndex;
    }

    /** Consumes count elements and returns the index the first of them is read from. */
    private @IntRange(from = 0) int advanceRead(final @IntRange(from = 0) int count) {
        final int readIndex = head;
        head += count;
        // Callers ensure count <= size <= length, so one subtraction is enough.
        if (head >= data.length) {
            head -= data.length;
        }

        size -= count;
        return readIndex;
    }

    /** Maximum element count this buffer can hold. */
    public @IntRange(from = 0) int capacity() {
        return data.length;
    }

    /** Empties the buffer without touching the backing array. */
    public @NonNull ByteRingBuffer clear() {
        size = 0;
        head = 0;
        return this;
    }

    /** Currently used element count held within this buffer. */
    public @IntRange(from = 0) int count() {
        return size;
    }

    /** Discards exactly this many elements from the head of the array. */
    public @NonNull ByteRingBuffer discard(final @IntRange(from = 0) int count) {
        if (count < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (size < count) {
            throw new BufferUnderflowException();
        }

        advanceRead(count);
        return this;
    }

    /** Discard until we read this element, and discard it as well. May discard all. */
    public boolean discardUntil(byte one) {
        // The matching byte is consumed too. With no match, the buffer ends up empty and false is
        // returned.
        while (size > 0) {
            if (data[advanceRead(1)] == one) {
                return true;
            }
        }

        return false;
    }

    /** Take the next byte out of the buffer. */
    public byte get() {
        if (size < 1) {
            throw new BufferUnderflowException();
        }

        return data[advanceRead(1)];
    }

    /** Append the given value to the buffer. */
    public @NonNull ByteRingBuffer put(byte one) {
        if (space() < 1) {
            throw new BufferOverflowException();
        }

        data[reserveWrite(1)] = one;
        return this;
    }

    /** Free element count left in this buffer. */
    public @IntRange(from = 0) int space() {
        return data.length - size;
    }

    public @NonNull ByteRingBuffer get(@NonNull byte[] dst) {
        return get(dst, 0, dst.length);
    }

    public @NonNull ByteRingBuffer put(@NonNull byte[] src) {
        return put(src, 0, src.length);
    }

    public @NonNull ByteRingBuffer get(@NonNull byte[] dst, @IntRange(from = 0) int offset,
            @IntRange(from = 0) int count) {
        if (offset < 0 || count < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (size < count) {
            throw new BufferUnderflowException();
        }

        final int readIndex = advanceRead(count);
        // Split counts the bytes from readIndex to the end of the array. For example, capacity 8,
        // readIndex 6 and count 4 copy 2 bytes from the end and then 2 from the start.
        final int split = data.length - readIndex;
        if (split >= count) {
            System.arraycopy(data, readIndex, dst, offset, count);
        } else {
            System.arraycopy(data, readIndex, dst, offset, split);
            System.arraycopy(data, 0, dst, offset + split, count - split);
        }

        return this;
    }

    public @NonNull ByteRingBuffer put(@NonNull byte[] src, @IntRange(from = 0) int offset,
            @IntRange(from = 0) int count) {
        if (offset < 0 || count < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (space() < count) {
            throw new BufferOverflowException();
        }

        // writing data to the buffer
        final int writeIndex = reserveWrite(count);
        // The wrap works the same way as for reads: when fewer than count slots remain before the
        // array end, the rest go to index 0 onward.
        final int split = data.length - writeIndex;
        if (split >= count) {
            System.arraycopy(src, offset, data, writeIndex, count);
        } else {
            // wrapping around
            System.arraycopy(src, offset, data, writeIndex, split);
            System.arraycopy(src, offset + split, data, 0, count - split);
        }

        return this;
    }
}
