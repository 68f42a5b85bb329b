package app.report;

import android.view.View;

import app.common.util.AppUtils;
import com.service.secretary.PublisherSaveActivity;

/**
 * Click listener for the PublisherSaveActivity.
 *
 */
public final class PublisherSaveClickListener implements View.OnClickListener {

	public final int mode;
	public final PublisherSaveActivity activity;

	public PublisherSaveClickListener(PublisherSaveActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Mode 0 opens the date dialog. Every other mode handles the disfellowshipped check box.
		switch (this.mode) {
			case 0:
				PublisherSaveActivity.showDateDialog(activity, false);
				break;
			default: {

				PublisherSaveActivity pubSaveActivity = activity;

				// Read before setChecked below, so this reflects the state the click produced.
				boolean isChecked = pubSaveActivity.disfellowshippedCheck.isChecked();

				// if there is a change uncheck the box, show dialog
				if (AppUtils.isCheckBoxChanged(pubSaveActivity.disfellowshippedCheck, "disfellowshipped", pubSaveActivity.arguments)) {
					// undo the click
					pubSaveActivity.disfellowshippedCheck.setChecked(!isChecked);
					// The second argument is true when the box was being checked, or when there is
					// no valid previous date.
					PublisherSaveActivity.showDateDialog(pubSaveActivity, isChecked || pubSaveActivity.dateState.secondStartDate.isEmpty());
				}
				else {
					// Back at the loaded state: the range as loaded is taken again.
					if (isChecked) {
						pubSaveActivity.dateState.startDate = pubSaveActivity.dateState.secondStartDate.copy();
					}
					else {
						// save previous record
						pubSaveActivity.dateState.rangeId = pubSaveActivity.dateState.secondRangeId;
						pubSaveActivity.dateState.startDate = pubSaveActivity.dateState.secondStartDate.copy();
					}
					pubSaveActivity.dateState.endDate = pubSaveActivity.dateState.secondEndDate.copy();

					// display the dates
					pubSaveActivity.updateDateNotes();
				}
				break;
			}
		}
	}

}
