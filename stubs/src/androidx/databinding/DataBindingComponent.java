package androidx.databinding;

/** Stand-in for the data binding runtime's DataBindingComponent (not served on any registry here). */
public interface DataBindingComponent {
}
