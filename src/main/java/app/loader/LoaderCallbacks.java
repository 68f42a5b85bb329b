package app.loader;

import android.os.Bundle;

/**
 * Callbacks of the app's loaders, handed to {@link LoaderManager}.
 */
public interface LoaderCallbacks {
    AsyncLoader onCreateLoader(int id, Bundle args);

    void onLoadFinished(AsyncLoader loader, Object data);

    void onLoaderReset();
}
