/*
 * Stand-in for the data binding runtime's ViewDataBinding (not served on any registry here): the
 * base of generated bindings, of which this app has none.
 */
package androidx.databinding;

public abstract class ViewDataBinding {
}
