package androidx.databinding;

/**
 * Stand-in for androidx.databinding:databinding-runtime (not served): the component handed to
 * generated bindings. No layout of the app uses data binding.
 */
public interface DataBindingComponent {
}
