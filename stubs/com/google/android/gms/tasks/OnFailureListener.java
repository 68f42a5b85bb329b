/*
 * Stand-in for the Play services Task type that the Play Core stand-in hands back: a task that
 * is already complete; listeners are called on the main thread.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
