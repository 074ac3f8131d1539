package com.quatador.mobile.privacy;

import androidx.annotation.NonNull;

/**
 * Hashing helper used by {@link PrivacyUtils}.
 */
public class Fnv1aHash {
    /**
     * This method computes the FNV-1a 64-bit hash.
     *
     * @param input A non-null input string.
     * @return A hexidecimal-representation of the computed hash.
     */
    public static String hash(@NonNull String input) {
        // The standard FNV-1a 64-bit offset basis and prime. Changing either changes every
        // computed hash.
        final long FNV_64_INIT = 0xcbf29ce484222325L;
        final long FNV_64_PRIME = 0x100000001b3L;
        long hash = FNV_64_INIT;
        for (int index = 0; index < input.length(); index++) {
            // XORs UTF-16 char values rather than UTF-8 bytes, so non-ASCII input hashes
            // differently from byte-based FNV-1a.
            hash ^= input.charAt(index);
            // The multiplication wraps modulo 2^64.
            hash *= FNV_64_PRIME;
        }
        // Always 16 lowercase hex digits, zero-padded.
        return String.format("%016x", hash & 0xffffffffffffffffL);
    }
}
