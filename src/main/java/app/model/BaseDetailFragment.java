package app.model;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of a detail page that shows one record: source is the record id (argument "_id"),
 * loadDetails reads it into details and fills the views built by the two-argument onCreateView.
 */
public abstract class BaseDetailFragment extends Fragment {

    public long source;
    public Bundle details;
    public FragmentActivity hostActivity;
    public Context context;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public abstract void loadDetails();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        context = hostActivity;
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            source = args.getLong("_id", source);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("_id", source);
    }

    /** Shows the record again after it changed; a bundle with another "_id" switches records. */
    public void updateDetails(Bundle bundle) {
        if (bundle != null && bundle.containsKey("_id")) {
            source = bundle.getLong("_id");
        }
        if (getView() != null) {
            loadDetails();
        }
    }
}
