package android.databinding;

/**
 * The binding component the data-binding library hands to every binding. The app's layouts use
 * no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
