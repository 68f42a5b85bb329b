/*
 * Stand-in for the Play services Task type that the Play Core stand-in hands back: a task that
 * is already complete; listeners are called on the main thread.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
