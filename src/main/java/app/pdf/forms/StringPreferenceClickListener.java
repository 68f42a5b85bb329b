package app.pdf.forms;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;

import app.attendance.SwitchingDelegate;
import util.AppUtils;

/**
 * Opens a sentence-capitalized text input dialog for a form preference, prefilled with the stored
 * value, and passes the result to a SwitchingDelegate holding this listener and the preference.
 */
public final class StringPreferenceClickListener implements Preference.OnPreferenceClickListener {
	
	public final FormPreferenceBase target;
	public final int defaultStringResId;
	
	public StringPreferenceClickListener(FormPreferenceBase target, int defaultStringResId) {
		super();
		this.target = target;
		this.defaultStringResId = defaultStringResId;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		FormPreferenceBase t = target;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(t.mContext);
		// An unset key starts as an empty string, unlike the size listener, which falls back to
		// the summary.
		final String oldValue = prefs.getString(preference.getKey(), "");
		SwitchingDelegate doacton = new SwitchingDelegate(StringPreferenceClickListener.this, preference, 27, false);
		// defaultStringResId is resolved to a string here, so it must be a valid string resource.
		AppUtils.showTextInputDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, oldValue, t.mActivity.getString(defaultStringResId), preference.getTitle().toString(), t.mActivity, doacton);
		return true;
	}
}
