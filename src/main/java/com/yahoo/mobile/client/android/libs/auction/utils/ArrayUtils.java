/*
 * Null-tolerant size and emptiness checks for arrays, JSONArray, collections, Cursor and maps,
 * where null counts as size 0 and therefore empty, plus a helper that reorders a map by its
 * values. Each isEmpty overload delegates to the matching getLengthSafe overload.
 */
package com.yahoo.mobile.client.android.libs.auction.utils;

import android.database.Cursor;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.json.JSONArray;

public class ArrayUtils {
    /**
     * Throwing here also stops instantiation through reflection, not only through normal
     * construction.
     */
    private ArrayUtils() throws InstantiationException {
        throw new InstantiationException("Should not instantiate utility class");
    }

    public static int getLengthSafe(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The Contract annotation tells static analysis that a null argument always yields true.
     */
    @Contract("null -> true")
    public static boolean isEmpty(Object[] array) {
        return getLengthSafe(array) <= 0;
    }

    /**
     * To sort hash map by value.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> map, final boolean ascending) {
        // Entries are copied into a list because a map cannot be sorted in place; Collections.sort
        // is stable, so equal values keep the input map's iteration order.
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                // Descending order just swaps the operands; a null value can make compareTo throw
                // a NullPointerException.
                if (ascending) {
                    return (o1.getValue()).compareTo(o2.getValue());
                } else {
                    return (o2.getValue()).compareTo(o1.getValue());
                }
            }
        });

        // LinkedHashMap keeps insertion order, so the result iterates in sorted order, e.g. {a=3,
        // b=1, c=2} ascending becomes {b=1, c=2, a=3}.
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static int getLengthSafe(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    @Contract("null -> true")
    public static boolean isEmpty(JSONArray array) {
        return getLengthSafe(array) <= 0;
    }

    public static int getLengthSafe(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    @Contract("null -> true")
    public static boolean isEmpty(Collection<?> collection) {
        return getLengthSafe(collection) <= 0;
    }

    public static int getLengthSafe(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Contract("null -> true")
    public static boolean isEmpty(Cursor cursor) {
        return getLengthSafe(cursor) <= 0;
    }

    public static int getLengthSafe(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    @Contract("null -> true")
    public static boolean isEmpty(Map<?, ?> map) {
        return getLengthSafe(map) <= 0;
    }
}
