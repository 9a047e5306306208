package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Stand-in for Google Play services' OnFailureListener: told the exception of a failed Task. */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
