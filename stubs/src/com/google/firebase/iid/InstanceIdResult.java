/* Stand-in for Firebase's InstanceIdResult: the instance's messaging token. */
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public interface InstanceIdResult {
    @NonNull
    String getToken();
}
