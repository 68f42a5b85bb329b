/*
 * Click listener whose mode picks the action. Mode 0 opens a folder picker for the XLS export
 * target and needs an ExportPreference target. Every other mode opens a size-editing dialog and
 * needs a FormPreferenceBase target; a wrong target type fails at the cast.
 */
package app.pdf.forms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import util.AppUtils;
import listeners.TextWatcherAdapter;

import com.service.common.preferences.PreferenceBase;
import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;
import storage.StorageUtils;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	public final PreferenceBase target;
	public final int mode;
	
	public PreferenceClickListener(PreferenceBase target, int mode) {
		super();
		this.target = target;
		this.mode = mode;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		switch (mode) {
		case 0: {
			ExportPreference t = ((ExportPreference)target);
			Intent dialogIntent = StorageUtils.createFolderPickIntent(t.mContext, "prefExportXlsUri", "prefExportXlsFolder", (String)ExportPreferenceBase.getPrefExportXlsFolder(t).getTitle());
			// Request code 10 matches GET_XLS_FOLDER, so ExportPreferenceBase.onActivityResult
			// handles the picked folder.
			t.startActivityForResult(dialogIntent, 10);
			return true;
		}
		default:
			FormPreferenceBase t = ((FormPreferenceBase)target);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(t.mContext);
			// When nothing is stored, the current summary is used as the starting value.
			final String oldValue = prefs.getString(preference.getKey(), preference.getSummary().toString());
			final View view = AppUtils.inflateLayout(t.mActivity, R.layout.dialog_pref_size);
			final EditText sizeInput = (EditText) view.findViewById(R.id.size);
			final AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
			// Checked for an empty value or "0", the same default rule setSummarySize uses; the
			// check-change listener is tied to the size input.
			checkBox.setChecked(StringUtils.isEmpty(oldValue) || oldValue.equals("0"));
			checkBox.setOnCheckedChangeListener(new CheckChangeListener(sizeInput, 0));
			SwitchingDelegate doacton = new SwitchingDelegate(PreferenceClickListener.this, preference, 26, false);
			AppUtils.showEditDialog(view, sizeInput, oldValue, t.mActivity.getString(2131755672), preference.getTitle().toString(), t.mActivity, doacton);
			// A watcher on the size input is linked to the checkbox, so typing can affect its
			// state.
			sizeInput.addTextChangedListener(new TextWatcherAdapter(checkBox, 2));
			return true;
		}
	}
}
