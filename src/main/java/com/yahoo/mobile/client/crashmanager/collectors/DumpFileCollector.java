/*
 * Classifies crash dump files by their first four bytes and, for microdumps, reduces the stack to
 * a hex digest. collectStackTraceDigest first calls getDumpFileType, then reopens the file as
 * UTF-8 and hands the reader to buildSymbolizedText. That method loads module lines into a
 * RangeMap and turns each frame line into an offset plus a module file name. Because offsets are
 * taken relative to module bases, the same stack gives the same digest even when modules load at
 * different addresses.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.RangeMap;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DumpFileCollector {

    public static enum DumpFileType {
        MINIDUMP,
        MICRODUMP,
        UNKNOWN
    }

    /**
     * Both byte orders of the minidump signature are accepted, so a header in either order is
     * recognized.
     */
    private static final byte[] minidumpMagic = new byte[]{'M', 'D', 'M', 'P'};

    private static final byte[] minidumpMagicReversed = new byte[]{'P', 'M', 'D', 'M'};

    private static final byte[] microdumpMagic = new byte[]{'M', 'i', 'c', 'r'};

    /**
     * A microdump may start with either this dash run or the "Micr" prefix, and both map to
     * MICRODUMP.
     */
    private static final byte[] microdumpMarker = new byte[]{'-', '-', '-', '-'};

    private static boolean isMicrodumpMagic(final byte[] magic) {
        return Arrays.equals(magic, microdumpMarker) || Arrays.equals(magic, microdumpMagic);
    }

    private static boolean isMinidumpMagic(final byte[] magic) {
        return Arrays.equals(magic, minidumpMagic) || Arrays.equals(magic, minidumpMagicReversed);
    }

    public static DumpFileType getDumpFileType(final File dumpFile) {
        FileInputStream is = null;

        try {
            is = new FileInputStream(dumpFile);

            byte[] buf = new byte[4];

            // If fewer than four bytes are read, for example from an empty file, the result is
            // UNKNOWN.
            if (is.read(buf, 0, 4) != 4) {
                return DumpFileType.UNKNOWN;
            }

            if (isMinidumpMagic(buf)) {
                return DumpFileType.MINIDUMP;
            }

            if (isMicrodumpMagic(buf)) {
                return DumpFileType.MICRODUMP;
            }
        } catch (IOException e) {
            // I/O failures, including a missing file, are logged and fall through to UNKNOWN, and
            // the stream is closed in the finally block either way.
            Log.exception(e, "in DumpFileCollector.getDumpFileType");
        } finally {
            Util.safeClose(is);
        }

        return DumpFileType.UNKNOWN;
    }

    private static class Module {
        final BigInteger base;
        final BigInteger end;
        final String modulePath;

        Module(final BigInteger base, final BigInteger end, final String modulePath) {
            this.base = base;
            this.end = end;
            this.modulePath = modulePath;
        }
    }

    /**
     * Group 1 is the start address, group 2 is the third hex field used as the range end, and
     * group 3 is the path. The second hex field and the 33-digit field are matched but discarded,
     * and only uppercase hex matches.
     */
    private static final Pattern moduleLinePattern = Pattern.compile("^M ([0-9A-F]{8,16}) [0-9A-F]{8,16} ([0-9A-F]{8,16}) [0-9A-F]{33} (.*)$");
    /**
     * lookingAt with the space-or-end guard takes just the first address and ignores the rest. For
     * example, "F 0000ABCD 1234" yields 0xABCD, while a run of 17 hex digits fails to match.
     */
    private static final Pattern frameLinePattern = Pattern.compile("^F ([0-9A-F]{8,16})(?: |$)");

    private static Module parseModuleLine(final String s) {
        final Matcher m = moduleLinePattern.matcher(s);

        // Lines that don't match return null without logging, and the caller skips them.
        if (m.matches()) {
            try {
                return new Module(
                        new BigInteger(m.group(1), 16),
                        new BigInteger(m.group(2), 16),
                        getFileName(m.group(3)));
            } catch (NumberFormatException e) {
                Log.exception(e, "in DumpFileCollector.parseModuleLine(%s)", s);
            }
        }

        return null;
    }

    private static BigInteger parseFrameLine(final String s) {
        final Matcher m = frameLinePattern.matcher(s);

        if (m.lookingAt()) {
            try {
                return new BigInteger(m.group(1), 16);
            } catch (NumberFormatException e) {
                Log.exception(e, "in DumpFileCollector.parseFrameLine(%s)", s);
            }
        }

        return null;
    }

    private static String getFileName(final String path) {
        // Keeps only the last path element, so "/system/lib/libc.so" becomes "libc.so" and the
        // digest doesn't depend on install directories.
        return new File(path).getName();
    }

    // Resolves each frame address to "offset module" using the module ranges seen so far
    private static String buildSymbolizedText(final BufferedReader reader) throws IOException {
        String line;
        BigInteger pc;
        final StringBuilder stackTrace = new StringBuilder();
        final RangeMap modules = new RangeMap();

        while ((line = reader.readLine()) != null) {
            // Lines starting with neither "M " nor "F " are ignored, and frames whose address
            // falls in no registered range are dropped.
            if (line.startsWith("M ")) {
                Module module = parseModuleLine(line);

                if (module != null) {
                    modules.putRange(module.base, module.end, module.modulePath);
                }
            } else if (line.startsWith("F ")) {
                if ((pc = parseFrameLine(line)) != null) {
                    RangeMap.Range range = modules.getRange(pc);

                    if (range != null) {
                        // The offset is printed in decimal, so pc 0x1050 in a module based at
                        // 0x1000 gives "80 libc.so".
                        stackTrace
                                .append(pc.subtract(range.base()).toString())
                                .append(' ')
                                .append((String) range.entry())
                                .append('\n');
                    }
                }
            }
        }

        return stackTrace.toString();
    }

    public static String collectStackTraceDigest(final File dumpFile) {
        // Minidumps and unknown files return null without being read as text.
        if (getDumpFileType(dumpFile) == DumpFileType.MICRODUMP) {
            String symbolicatedText = null;

            FileInputStream fis = null;
            BufferedReader reader = null;

            try {
                fis = new FileInputStream(dumpFile);
                reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
                symbolicatedText = buildSymbolizedText(reader);
            } catch (IOException e) {
                Log.exception(e, "in DumpFileCollector.collectStackTraceDigest");
            } finally {
                Util.safeClose(reader);
                Util.safeClose(fis);
            }

            // An empty result, from a read failure or from no resolvable frames, returns null
            // rather than a digest of empty text.
            return symbolicatedText == null || symbolicatedText.length() == 0 ? null :
                    Util.toHexString(Util.getSha1Digest(Util.toUtf8(symbolicatedText)));
        }

        return null;
    }
}
