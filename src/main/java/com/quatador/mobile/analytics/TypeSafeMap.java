package com.quatador.mobile.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose keys carry the type of the value stored under them, so a value is read back with the
 * type it was put with.
 */
public class TypeSafeMap {

    private final Map<String, Object> values = new HashMap<>();

    public <T> T put(Key<T> key, T value) {
        values.put(key.value, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) values.get(key.value);
    }

    /**
     * A named key for values of type T.
     */
    public static final class Key<T> {
        public final String value;

        private Key(String value) {
            this.value = value;
        }

        public static <T> Key<T> with(String value) {
            return new Key<>(value);
        }
    }
}
