package app.runner;

/** Holds one task listener and the lock under which DispatchRunnable hands it a result. */
public final class CallbackHolder {
    public final Object lock = new Object();
    public Object callback;

    public CallbackHolder(Object callback) {
        this.callback = callback;
    }
}
