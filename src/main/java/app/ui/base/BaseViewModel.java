package app.ui.base;

import b.u.f0;

/**
 * Base class of the app's [ViewModel]s.
 */
public abstract class BaseViewModel extends f0 {
}
