/*
 * Wraps an androidx LoaderManager and forwards each call to it, adding overloads that take the
 * app's LoaderCallbacks. Those overloads wrap the callbacks in an Adapter and cast the returned
 * loader to AsyncLoader, so onCreateLoader must return one. The Adapter casts again when a load
 * finishes. The wrapper holds no state beyond the manager, so wrappers made for the same owner
 * share the same loaders.
 */
package app.loader;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The androidx loader manager of an activity or fragment, taking the app's {@link LoaderCallbacks}.
 */
public final class LoaderManager extends androidx.loader.app.LoaderManager {
    public final androidx.loader.app.LoaderManager manager;

    public LoaderManager(androidx.loader.app.LoaderManager manager) {
        this.manager = manager;
    }

    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager getInstance(T owner) {
        // The androidx manager is looked up for the owner each time; only the wrapper is new.
        return new LoaderManager(androidx.loader.app.LoaderManager.getInstance(owner));
    }

    public AsyncLoader initLoader(int id, Bundle args, app.loader.LoaderCallbacks callbacks) {
        // A fresh Adapter is made on each call. If a loader with this id already exists, androidx
        // reuses it and does not call onCreateLoader again.
        return (AsyncLoader) manager.initLoader(id, args, new Adapter(callbacks));
    }

    public AsyncLoader restartLoader(int id, Bundle args, app.loader.LoaderCallbacks callbacks) {
        // Unlike initLoader, this discards any loader with the same id, so onCreateLoader runs and
        // the load starts over.
        return (AsyncLoader) manager.restartLoader(id, args, new Adapter(callbacks));
    }

    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, androidx.loader.app.LoaderManager.LoaderCallbacks<D> callback) {
        return manager.initLoader(id, args, callback);
    }

    @Override
    public <D> Loader<D> restartLoader(int id, Bundle args, androidx.loader.app.LoaderManager.LoaderCallbacks<D> callback) {
        return manager.restartLoader(id, args, callback);
    }

    @Override
    public void destroyLoader(int id) {
        manager.destroyLoader(id);
    }

    @Override
    public <D> Loader<D> getLoader(int id) {
        return manager.getLoader(id);
    }

    @Override
    public void markForRedelivery() {
        manager.markForRedelivery();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        manager.dump(prefix, fd, writer, args);
    }

    @Override
    public boolean hasRunningLoaders() {
        return manager.hasRunningLoaders();
    }

    /** Hands the androidx callbacks on to the app's callbacks. */
    static final class Adapter implements androidx.loader.app.LoaderManager.LoaderCallbacks<Object> {
        final app.loader.LoaderCallbacks callbacks;

        Adapter(app.loader.LoaderCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return callbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // This cast holds only while onCreateLoader returns AsyncLoader instances.
            callbacks.onLoadFinished((AsyncLoader) loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
            // The loader is not passed on, because the app's onLoaderReset takes no argument.
            callbacks.onLoaderReset();
        }
    }
}
