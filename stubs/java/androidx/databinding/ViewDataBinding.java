package androidx.databinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:databinding-runtime (not served): base of generated bindings,
 * holding the root view. No layout of the app uses data binding.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
