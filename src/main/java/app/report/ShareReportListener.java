/*
 * Builds a numbered four-line text from the publisher's name, birth date, baptism date and one of
 * two range dates, then shares it through shareText. The name fields are read from
 * PublisherSaveActivity at click time, while the two date widgets are the ones passed to the
 * constructor.
 */
package app.report;

import android.view.View;
import android.widget.EditText;

import app.common.util.AppUtils;
import app.attendance.StringUtils;
import com.service.common.widgets.EditTextDate;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;

/**
 * Click listener that shares a publisher's details.
 *
 */
public final class ShareReportListener implements View.OnClickListener {

	public final PublisherSaveActivity activity;
	public final EditTextDate fromDate;
	public final EditTextDate toDate;

	public ShareReportListener(PublisherSaveActivity activity, EditTextDate fromDate, EditTextDate toDate) {
		this.activity = activity;
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	@Override
	public void onClick(View v) {

		PublisherSaveActivity pubSaveActivity = activity;

		// name fields
		EditText fEdit = pubSaveActivity.firstNameEdit;
		EditText mEdit = pubSaveActivity.middleNameEdit;
		EditText lEdit = pubSaveActivity.lastNameEdit;

		// Text is read on every click, so the shared text reflects the current field contents.
		String fName = fEdit.getText().toString();
		String mName = mEdit.getText().toString();
		String lName = lEdit.getText().toString();

		String fullNameValue = AppUtils.formatFullName(pubSaveActivity, fName, mName, lName);

		StringBuilder sharePreviewTextBuilder = new StringBuilder();

		// name
		sharePreviewTextBuilder.append("1. ").append(fullNameValue);

		// birth
		sharePreviewTextBuilder.append("\n2. ").append(StringUtils.formatLabel(pubSaveActivity, pubSaveActivity.getString(R.string.date_birth_text), pubSaveActivity.birthDate.toString()));

		// baptism
		sharePreviewTextBuilder.append("\n3. ").append(StringUtils.formatLabel(pubSaveActivity, pubSaveActivity.getString(R.string.date_baptize_text), pubSaveActivity.baptismDate.toString()));

		// end date when the begin date is empty, otherwise the begin date
		sharePreviewTextBuilder.append("\n");
		// Only fromDate is checked for emptiness, so toDate is shared even when it is empty too.
		// The line label switches between the end and begin strings.
		if (fromDate.isEmpty()) {
			sharePreviewTextBuilder.append("4. ").append(StringUtils.formatLabel(pubSaveActivity, pubSaveActivity.getString(R.string.date_end_text), toDate.toString()));
		} else {
			sharePreviewTextBuilder.append("4. ").append(StringUtils.formatLabel(pubSaveActivity, pubSaveActivity.getString(R.string.date_begin_text), fromDate.toString()));
		}

		String sharePreviewText = sharePreviewTextBuilder.toString();
		// The full name is passed as both the second and the third argument, with the numbered
		// text last.
		app.error.AppUtils.shareText(pubSaveActivity, fullNameValue, fullNameValue, sharePreviewText);
	}

}
