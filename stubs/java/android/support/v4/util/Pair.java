package android.support.v4.util;

/**
 * Stand-in for the support library's class of this name (com.android.support:support-compat, not
 * served by Maven Central), which AppAuth 0.7.1 is built against: the androidx class under the old
 * name.
 */
public class Pair<F, S> extends androidx.core.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<>(first, second);
    }
}
