/* Stand-in for Google Play services' SafetyNet: the entry point to the SafetyNet client. */
package com.google.android.gms.safetynet;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class SafetyNet {

    private SafetyNet() {
    }

    @NonNull
    public static SafetyNetClient getClient(@NonNull Activity activity) {
        return new SafetyNetClient();
    }
}
