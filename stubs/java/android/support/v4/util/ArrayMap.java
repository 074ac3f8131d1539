package android.support.v4.util;

/**
 * Stand-in for the support library's class of this name (com.android.support:support-compat, not
 * served by Maven Central), which AppAuth 0.7.1 is built against: the androidx class under the old
 * name.
 */
public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
    public ArrayMap(int capacity) {
        super(capacity);
    }
}
