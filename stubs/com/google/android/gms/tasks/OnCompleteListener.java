/*
 * Stand-in for the Play services tasks API, which is not served at a version that runs beside
 * Play services 8.4.0.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
