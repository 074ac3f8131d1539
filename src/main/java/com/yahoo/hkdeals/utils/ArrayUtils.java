/*
 * Null-or-empty checks for arrays and collections, so callers need no separate null test.
 */
package com.yahoo.hkdeals.utils;

import java.util.Collection;

public class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
