package app.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.loader.LoaderCallbacks;
import app.loader.LoaderManager;

/**
 * Base of the dashboard fragments that show cards filled by loader 0. Subclasses keep their state
 * in readExtras and writeExtras (arguments, then the saved state) and build their view in the
 * two-argument onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set in onCreate. */
    public FragmentActivity errorContext;
    /** The loader callbacks of loader 0, set by the subclass (usually to itself). */
    public BaseFragment loaderCallbacks;
    /** The view built by onCreateView, null before that. */
    public View contentView;

    public abstract void readExtras(Bundle extras);

    public abstract void writeExtras(Bundle outState);

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorContext = getActivity();
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        if (state != null) {
            readExtras(state);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = onCreateView(inflater, container);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        writeExtras(outState);
    }

    /** The current state as the arguments of loader 0. */
    public final Bundle getStateBundle() {
        Bundle state = new Bundle();
        writeExtras(state);
        return state;
    }

    /** Starts loader 0 with these arguments, through loaderCallbacks. */
    public final void startLoader(Bundle args) {
        LoaderManager.getInstance(this).initLoader(0, args, (LoaderCallbacks) loaderCallbacks);
    }

    /** Loads loader 0 again with these arguments, through loaderCallbacks. */
    public final void restartLoader(Bundle args) {
        LoaderManager.getInstance(this).restartLoader(0, args, (LoaderCallbacks) loaderCallbacks);
    }
}
