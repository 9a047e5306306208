/*
 * Stand-in for Google Play services' Task: the result of an operation. The stand-ins only hand out
 * tasks that are already complete (see {@link Tasks}), so listeners added to them are called at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** Throws a RuntimeException wrapping the failure if the task failed. */
    public abstract TResult getResult();

    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull Activity activity,
                                                       @NonNull OnSuccessListener<? super TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener);

    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull Activity activity,
                                                       @NonNull OnFailureListener listener);

    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener);
}
