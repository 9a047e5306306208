/* Stand-in for the data binding runtime's DataBindingComponent (not served on any registry here). */
package androidx.databinding;

public interface DataBindingComponent {
}
