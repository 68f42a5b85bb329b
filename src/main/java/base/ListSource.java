package base;

import android.content.Intent;
import android.os.Bundle;

import app.listener.BaseActivity;
import app.loader.AsyncLoader;
import app.loader.LoaderCallbacks;

/**
 * Base of the screens that load their lists through loaders: starts, restarts and drops the
 * activity's loaders and reads the record id a child screen returns.
 */
public abstract class ListSource extends BaseActivity {

    public AsyncLoader initLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return getSupportLoaderManager().initLoader(id, args, callbacks);
    }

    public AsyncLoader restartLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return getSupportLoaderManager().restartLoader(id, args, callbacks);
    }

    public void destroyLoader(int id) {
        getSupportLoaderManager().destroyLoader(id);
    }

    /** The "_id" extra of a child screen's result, 0 when there is none. */
    public long getReturnExtraId(Intent data) {
        if (data == null) {
            return 0L;
        }
        return data.getLongExtra("_id", 0L);
    }
}
