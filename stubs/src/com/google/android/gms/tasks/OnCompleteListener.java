/* Stand-in for Google Play services' OnCompleteListener: told when a Task completes, either way. */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
