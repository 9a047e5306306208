package com.google.firebase.iid;

import androidx.annotation.NonNull;

/** Stand-in for Firebase's InstanceIdResult: the instance's messaging token. */
public interface InstanceIdResult {
    @NonNull
    String getToken();
}
