/*
 * Hashes a string to 16 lowercase hex digits by XOR-ing each char into a 64-bit value and then
 * multiplying.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.NonNull;

class HashUtil {
    static String fnv1aHash(@NonNull String s) {
        long hash = -3750763034362895579L;
        for (int i = 0; i < s.length(); ++i) {
            hash = (hash ^ s.charAt(i)) * 1099511628211L & ~0L;
        }
        return String.format("%016x", hash);
    }
}
