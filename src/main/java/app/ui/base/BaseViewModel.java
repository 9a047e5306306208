package app.ui.base;

import androidx.lifecycle.ViewModel;

/**
 * Base class of the app's [ViewModel]s.
 */
public abstract class BaseViewModel extends ViewModel {
}
