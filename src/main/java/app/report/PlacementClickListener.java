package app.report;

import android.view.View;

import com.service.secretary.AdjustmentsDetailSave;
import com.service.secretary.EditPlacement;
import com.service.secretary.R;

/**
 * Plus (0) and minus (1) buttons of the minutes field of the adjustments: a step of 15 minutes,
 * carried into or taken from the hours field at 60.
 */
public final class PlacementClickListener implements View.OnClickListener {
	public final AdjustmentsDetailSave activity;
	public final int button;

	public PlacementClickListener(AdjustmentsDetailSave activity, int button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		EditPlacement minutes = activity.findViewById(R.id.fieldMinutes);
		EditPlacement hours = activity.findViewById(R.id.fieldHours);
		int total = hours.getValue() * 60 + minutes.getValue() + (button == 0 ? 15 : -15);
		if (total < 0)
			total = 0;
		hours.setValue(total / 60);
		minutes.setValue(total % 60);
	}
}
