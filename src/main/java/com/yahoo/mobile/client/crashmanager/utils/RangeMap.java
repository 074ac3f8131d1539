/*
 * Maps non-overlapping inclusive integer ranges to entries, storing each Range under its last
 * value in a TreeMap, so a lookup needs one ceiling search plus a base check. The long overloads
 * convert through Long.toHexString, so a negative long is read as its unsigned value, e.g. -1
 * becomes 2^64 - 1.
 */
package com.yahoo.mobile.client.crashmanager.utils;

import java.math.BigInteger;
import java.util.TreeMap;

public class RangeMap {

    private final TreeMap<BigInteger, Range> ranges = new TreeMap<>();

    public Range getRange(BigInteger value) {
        // Smallest stored end at or above value; with [0x10, 0x1F] stored, 0x18 and 0x08 both find
        // key 0x1F, but only 0x18 passes the base check.
        BigInteger key = ranges.ceilingKey(value);
        if (key == null) {
            return null;
        }

        Range range = ranges.get(key);
        if (value.compareTo(range.base()) < 0) {
            return null;
        }

        return range;
    }

    public boolean putRange(BigInteger base, BigInteger size, Object entry) {
        if (size.compareTo(BigInteger.ZERO) <= 0) {
            // Empty range
            return false;
        }

        // Inclusive end: base 0x10 with size 0x10 gives 0x1F.
        BigInteger end = base.add(size.subtract(BigInteger.ONE));

        BigInteger baseAbove = ranges.ceilingKey(base);
        BigInteger endAbove = ranges.ceilingKey(end);
        // Different ceiling keys mean a stored range ends inside [base, end], so the new range is
        // cut to start just past that end and retried; with [0x10, 0x1F] stored, adding base 0x18
        // size 0x10 retries as base 0x20 size 8.
        if (baseAbove != endAbove) {
            // first trim the front to the nearest base above
            BigInteger offset = baseAbove.subtract(base).add(BigInteger.ONE);
            return putRange(base.add(offset), size.subtract(offset), entry);
        }

        // Same ceiling key for both ends, so the range above overlaps only if its base is at or
        // before end.
        if (endAbove != null && ranges.get(endAbove).base().compareTo(end) <= 0) {
            if (endAbove.compareTo(end) <= 0) {
                // the end is already covered by a range ending at the same value
                return false;
            }

            // end falls inside this range: move its base past end and retry
            Range above = ranges.get(endAbove);
            // With [0x20, 0x2F] stored and a new [0x24, 0x27], offset 8 moves the stored base to
            // 0x28, and the retry then stores [0x24, 0x27] under key 0x27.
            BigInteger offset = end.subtract(above.base()).add(BigInteger.ONE);
            ranges.put(endAbove, new Range(above.base().add(offset), above.entry()));
            return putRange(base, size, entry);
        }

        ranges.put(end, new Range(base, entry));
        return true;
    }

    public Range getRange(long value) {
        return getRange(new BigInteger(Long.toHexString(value), 16));
    }

    public boolean putRange(long base, long size, Object entry) {
        return putRange(new BigInteger(Long.toHexString(base), 16),
                new BigInteger(Long.toHexString(size), 16),
                entry);
    }

    public static class Range {

        private final BigInteger baseValue;
        private final Object entryValue;

        public Range(BigInteger base, Object entry) {
            baseValue = base;
            entryValue = entry;
        }

        public BigInteger base() {
            return baseValue;
        }

        public Object entry() {
            return entryValue;
        }
    }
}
