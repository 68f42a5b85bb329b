package app.report;

import android.view.View;
import android.widget.AdapterView;

import app.common.util.AppUtils;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;

/**
 * Item selection listener for the group spinner of the PublisherSaveActivity.
 *
 */
public final class PublisherSpinnerListener implements AdapterView.OnItemSelectedListener {

	public final PublisherSaveActivity activity;

	private int lastPosition;

	public PublisherSpinnerListener(PublisherSaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The item with id -2L opens an entry dialog rather than choosing a group.
		if (id == -2L) {
			AppUtils.showEntryDialog("", -2L, activity, activity.getString(R.string.menu_group), activity);
			// Return to the last chosen group, so the entry item does not stay
			// selected.
			activity.groupSpinner.setSelection(lastPosition);
		} else {
			lastPosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

}
