/*
 * Holds the outcome of a Callable run on an executor. run wraps the callable so that its value or
 * anything it throws goes through complete. The first complete call stores the outcome under the
 * lock, takes the queued listeners and posts them to the main looper. Success listeners are posted
 * only when there is no exception, and failure listeners only when there is one. A listener added
 * after completion is posted directly if it matches the outcome. await blocks on a latch that
 * complete releases at its end.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import app.runner.ResultCallback;
import app.runner.TaskCallback;

/**
 * The result of a Callable run on an executor (the task the code also names as the task half of
 * ReportTableBuilder; StringUtils.runTask makes one). Listeners are called on the main thread once the
 * task completes; a listener added after completion is called at once (posted).
 */
public class BackgroundTask {

    /**
     * Guards complete, result, exception and both listener lists.
     */
    private final Object lock = new Object();
    /**
     * Has a count of one and is released only by the first complete call.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<ResultCallback> successListeners = new ArrayList<>();
    private final List<TaskCallback> failureListeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    /**
     * Runs the callable on the executor and returns its task.
     */
    public static BackgroundTask run(Executor executor, final Callable<?> callable) {
        final BackgroundTask task = new BackgroundTask();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callable may return null; success listeners then receive null.
                    task.setResult(callable.call());
                } catch (Exception e) {
                    task.setException(e);
                } catch (Throwable t) {
                    // Errors and other non-Exception throwables are wrapped so that the task still
                    // completes and a waiting await returns.
                    task.setException(new RuntimeException(t));
                }
            }
        });
        return task;
    }

    public BackgroundTask addSuccessListener(ResultCallback listener) {
        synchronized (lock) {
            // Checking under the lock ensures a listener is either queued before complete copies
            // the lists or handled below after completion.
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) {
            // post reads the result when it runs on the main thread, not now.
            post(listener, null);
        }
        return this;
    }

    public BackgroundTask addFailureListener(TaskCallback listener) {
        synchronized (lock) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            post(null, listener);
        }
        return this;
    }

    public void setResult(Object value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /**
     * Waits for completion and returns the result, or null when the task failed.
     */
    public Object await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupted wait restores the interrupt flag and returns null, the same value a
            // failed task or a null result gives.
            return null;
        }
        return getResult();
    }

    private void complete(Object value, Exception e) {
        List<ResultCallback> successes;
        List<TaskCallback> failures;
        synchronized (lock) {
            // Any later setResult or setException is ignored, so the first outcome stays.
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            // The lists are copied so the listeners can be posted outside the lock.
            successes = new ArrayList<>(successListeners);
            failures = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        if (e == null) {
            for (ResultCallback listener : successes) {
                post(listener, null);
            }
        } else {
            for (TaskCallback listener : failures) {
                post(null, listener);
            }
        }
        // Released after the listeners are posted, so a waiting caller finds them queued.
        done.countDown();
    }

    private void post(final ResultCallback success, final TaskCallback failure) {
        // Runs on the main thread in posting order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    // onSuccess and onError default to onValue and onFailure, so an implementation
                    // overriding either name receives the call.
                    success.onSuccess(getResult());
                } else {
                    failure.onError(getException());
                }
            }
        });
    }
}
