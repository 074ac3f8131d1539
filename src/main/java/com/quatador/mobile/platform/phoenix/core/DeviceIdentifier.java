/*
 * Builds a 21-byte token, returned as hex, from five parts. These are a version byte, truncated
 * digests of the Android ID and of the build fingerprint, the last four bytes of the current time
 * in milliseconds, and a truncated digest over the hex of the first 16 bytes. The algorithm chosen
 * at construction sets the digest used for every truncation. Version, fingerprint and clock come
 * from package-private methods that a subclass can override to supply fixed values.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * SSO device identifier build algorithm.
 */
class DeviceIdentifier {

    // 1 selects the SHA-1 encoder, 2 the default encoder
    private final int algorithm;

    DeviceIdentifier() {
        this(2);
    }

    /**
     * Only 1 and 2 are accepted. Any other value throws.
     */
    DeviceIdentifier(@NonNull final int algorithm) {
        if (algorithm == 2 || algorithm == 1) {
            this.algorithm = algorithm;
        } else {
            throw new UnsupportedOperationException("Unsupported algorithm");
        }
    }

    /**
     * Build the device identifier token: version byte, device digest, OS digest,
     * timestamp suffix and a signature over the preceding bytes.
     */
    String buildToken(Context context) {
        // 21 bytes are 1 version + 8 device + 3 OS + 4 timestamp + 5 signature. The buffer is
        // filled in that order and ends full.
        final ByteBuffer buffer = ByteBuffer.allocate(21).order(ByteOrder.BIG_ENDIAN);

        // Protocol version 2 shifted left by 6 gives 0x80, which fills the top two bits. The major
        // version fills the low six, so "8.1.0" gives 0x80 | 0x08 = 0x88.
        final int protocolVersion  = protocolVersion() << 6;
        final byte version = (byte) (protocolVersion | parseVersionByte("8.1.0"));
        buffer.put(version);

        byte[] device = digestTruncated(wrapWithMarkers(PhoenixUtils.DeviceInfoUtils.getAndroidId(context)), 8);
        buffer.put(device);

        byte[] os = digestTruncated(wrapWithMarkers(getBuildFingerprint()), 3);
        buffer.put(os);

        byte[] ts = timestampSuffix();
        buffer.put(ts);

        // The signature covers the hex text of the 16 bytes written so far. copyOf drops the
        // still-empty tail of the buffer.
        final String signRaw = PhoenixUtils.ByteUtils.bytesToHex(Arrays.copyOf(buffer.array(), 1 + device.length + os.length + ts.length));
        final byte[] sign = digestTruncated(signRaw, 5);
        buffer.put(sign);

        return PhoenixUtils.ByteUtils.bytesToHex(buffer.array());
    }

    String encodeLegacy(String token) {
        return PhoenixUtils.Sha1Utils.sha1Hex(token);
    }

    byte[] digestTruncated(final String token, final int digestLength) {
        // copyOf keeps the first digestLength bytes of the decoded digest. A shorter digest is
        // padded with zero bytes.
        final String digest = algorithm == 1 ? encodeLegacy(token) : encodeModern(token);
        final byte[] digestBytes = PhoenixUtils.ByteUtils.hexToBytes(digest);

        return Arrays.copyOf(digestBytes, digestLength);
    }

    String encodeModern(String token) {
        return HashUtil.fnv1aHash(token);
    }

    private static String wrapWithMarkers(final String token) {
        return "YAHOO" + token + "OOHAY";
    }

    byte protocolVersion() {
        return 2;
    }

    String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Parse the major version, keeping its low six bits.
     */
    byte parseVersionByte(@NonNull final String version) {
        final String[] parts = version.split("\\.");

        if (parts.length > 0) {
            byte major;
            try {
                // Example: "8" gives 8. "200" is out of byte range, so valueOf throws and the
                // result is 0. The 0x3f mask keeps any value within the six low bits, so it cannot
                // reach the protocol bits.
                major = (byte) (0x3f & Byte.valueOf(parts[0]));
            } catch (NumberFormatException e) {
                major = 0;
            }

            return major;
        }
        return 0;
    }

    byte[] timestampSuffix() {
        final byte[] b = currentTimestampBytes();
        // Keeps only the last four bytes of the array from currentTimestampBytes.
        return Arrays.copyOfRange(b, b.length - 4, b.length);
    }

    byte[] currentTimestampBytes() {
        return PhoenixUtils.ByteUtils.longToBytes(System.currentTimeMillis());
    }

}
