/*
 * Base fragment holding shared bundle keys and a callback type that hands a Bundle back.
 */
package app.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public interface BundleCallback {
        void onBundle(Bundle bundle);
    }

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER = "user";
}
