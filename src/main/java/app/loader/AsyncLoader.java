package app.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base of the app's background loaders: an androidx AsyncTaskLoader that keeps its result, starts
 * loading when the loader manager starts it and exposes its id as a field.
 */
public abstract class AsyncLoader extends AsyncTaskLoader<Object> {
    public final Context context;
    /** The loader id, set when the loader manager registers the loader. */
    public int id;
    /** The loader id again, under the name SummaryFragment reads (it fills its cards for loader 0). */
    public int status;
    public Object result;

    public AsyncLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public abstract Object loadInBackground();

    @Override
    public void registerListener(int id, OnLoadCompleteListener<Object> listener) {
        this.id = id;
        this.status = id;
        super.registerListener(id, listener);
    }

    @Override
    public void deliverResult(Object data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
