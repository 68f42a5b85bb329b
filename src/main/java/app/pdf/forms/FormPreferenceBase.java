/*
 * Preference base for form settings that supplies click listeners for size and text entries,
 * writes size summaries, and holds a job behind a recommendation dialog. getSizeClickListener
 * returns a PreferenceClickListener in mode 1, which takes its size-editing default branch.
 * getStringClickListener opens a text input dialog.
 */
package app.pdf.forms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import app.attendance.StringUtils;
import app.model.DialogActionClickListener;
import util.AppUtils;

import com.service.common.preferences.PreferenceBase;
import com.service.secretary.R;

public abstract class FormPreferenceBase extends PreferenceBase {

	public FormPreferenceBase(PreferenceActivity context) {
		super(context);
	}
	
	public FormPreferenceBase(PreferenceFragment context) {
		super(context);
	}

	public Preference.OnPreferenceClickListener getSizeClickListener() {
		return new PreferenceClickListener(this, 1);
	}

	public Preference.OnPreferenceClickListener getStringClickListener(int defaultStringResId) {
		return new StringPreferenceClickListener(this, defaultStringResId);
	}

	public void setSummarySize(SharedPreferences prefs, String key, int defaultStringResId) {
		String str = prefs.getString(key, mContext.getString(defaultStringResId));
		// An empty value or "0" is shown as the default string; the size dialog's checkbox uses
		// the same rule.
		findPreference(key).setSummary(StringUtils.isEmpty(str) || str.equals("0") ? mContext.getString(R.string.string_default) : str);
	}
	
	/**
	 * The job runs at once when the prefAccept flag is true. Otherwise a warning confirm dialog is
	 * shown, receiving the prefs and key, and the job is passed to its listener.
	 */
	public static void CheckDialogRecommendedForm(final Context context, int titleResId, final String prefAccept, final Job job) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(prefAccept, false)) {
			job.run();
		} else {
			String msg = StringUtils.join(StringUtils.buildMessage(context, R.string.form_pref_recommend_message1, R.string.form_pref_recommend_message2),
			" ", context.getString(R.string.form_pref_recommend_message3), context.getString(R.string.form_pref_recommend_message4),
			context.getString(R.string.form_pref_recommend_message5), context.getString(R.string.form_pref_recommend_message6), " ",
			context.getString(R.string.ask_to_continue_message));
			DialogActionClickListener listener = new DialogActionClickListener(2, job);
			AppUtils.showConfirmDialog(context, AppUtils.getTintedIcon(context, R.drawable.warning), titleResId, msg, prefs, prefAccept, listener);
		}
	}
}
