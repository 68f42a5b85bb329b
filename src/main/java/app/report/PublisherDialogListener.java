/*
 * Handles a dialog button for PublisherSaveActivity, choosing its action from the mode given at
 * construction rather than from the button pressed: mode 0 requests notification permission with
 * request code 1928, mode 1 ends the activity, and any other mode calls returnResult.
 */
package app.report;

import android.content.DialogInterface;
import android.content.Intent;

import app.common.util.AppUtils;
import com.service.secretary.PublisherSaveActivity;

/**
 * Class for handling publisher dialog events.
 *
 */
public final class PublisherDialogListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final PublisherSaveActivity activity;

	public PublisherDialogListener(PublisherSaveActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		final PublisherSaveActivity pubSaveActivity = activity;
		// The which argument is ignored, so every button of the dialog takes the same branch.
		switch (this.mode) {
			case 0:
				AppUtils.requestNotificationPermission(pubSaveActivity, 1928);
				break;
			case 1: {
				// close without saving, passing back whether the action bar needs a refresh
				Intent intent = new Intent();
				intent.putExtra("ActionBarRefresh", pubSaveActivity.actionBarRefresh);
				pubSaveActivity.setResult(0, intent);
				pubSaveActivity.finish();
				break;
			}
			default:
				pubSaveActivity.returnResult();
				break;
		}
    }
}
