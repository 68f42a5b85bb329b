/*
 * Wires up the S-21 export settings screen. Three size entries (header, reports, remarks) share
 * the base class's size listener and show their stored values as summaries. A reset entry, after
 * the user confirms in a dialog, writes the resource defaults back for those three keys, notifies
 * the base class and redraws the summaries. Both constructors do all of this right after the base
 * constructor.
 */
package com.service.secretary.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.service.secretary.R;

import app.pdf.forms.FormPreferenceBase;
import app.common.util.AppUtils;

public class ExportS21Preference extends FormPreferenceBase {

	/**
	 * Each key names a value in the default SharedPreferences and the screen entry that
	 * findPreference looks up.
	 */
	public static final String KEY_prefExportS21ConfSizeHeader = "prefExportS21ConfSizeHeader";
	public static final String KEY_prefExportS21ConfSizeReports = "prefExportS21ConfSizeReports";
	public static final String KEY_prefExportS21ConfSizeRemarks = "prefExportS21ConfSizeRemarks";
	
	public ExportS21Preference(PreferenceActivity activity)
	{
		super(activity);
		LoadPreferences();
	}
	
	public ExportS21Preference(PreferenceFragment fragment)
	{
		super(fragment);
		LoadPreferences();
	}
	
	private void LoadPreferences(){
		// S-21
		OnPreferenceClickListener onSizeClickListener = getSizeClickListener();
		((PreferenceScreen)findPreference(KEY_prefExportS21ConfSizeHeader)).setOnPreferenceClickListener(onSizeClickListener);
		((PreferenceScreen)findPreference(KEY_prefExportS21ConfSizeReports)).setOnPreferenceClickListener(onSizeClickListener);
		((PreferenceScreen)findPreference(KEY_prefExportS21ConfSizeRemarks)).setOnPreferenceClickListener(onSizeClickListener);
		// Shows the current sizes as summaries as soon as the screen is built.
		setSummarySize();
		
		((PreferenceScreen)findPreference("prefExportS21Reset")).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Nothing is written unless OK is pressed; Cancel only closes the dialog.
            	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setIcon(AppUtils.getTintedIcon(mContext, R.drawable.alert_dialog_icon))
				.setTitle(R.string.title_loadexistingauto)
				.setMessage(R.string.message_loadexistingauto)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only the three S-21 size keys are reset; settings of the other forms stay as
					// they are.
					Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
					edit.putString(KEY_prefExportS21ConfSizeHeader, mContext.getString(R.string.prefExportS21ConfSizeHeaderDefault));
					edit.putString(KEY_prefExportS21ConfSizeReports, mContext.getString(R.string.prefExportS21ConfSizeReportsDefault));
					edit.putString(KEY_prefExportS21ConfSizeRemarks, mContext.getString(R.string.prefExportS21ConfSizeRemarksDefault));
					// apply updates memory at once, so the refresh below sees the defaults even
					// before the disk write finishes.
					edit.apply();
					backupManagerDataChanged();
					// Redraws the summaries through the static helper, using the qualified this
					// because a plain this would be the dialog listener.
					refreshSummarySize(ExportS21Preference.this);
				}})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
            	return true;
            }
        });
	}
	
	/**
	 * Lets code that holds an instance redraw its size summaries; the reset handler uses it too.
	 */
	public static void refreshSummarySize(ExportS21Preference pref) {
		pref.setSummarySize();
	}
	
	private void setSummarySize() {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	setSummarySize(sp, KEY_prefExportS21ConfSizeHeader, R.string.prefExportS21ConfSizeHeaderDefault);
    	setSummarySize(sp, KEY_prefExportS21ConfSizeReports, R.string.prefExportS21ConfSizeReportsDefault);
    	setSummarySize(sp, KEY_prefExportS21ConfSizeRemarks, R.string.prefExportS21ConfSizeRemarksDefault);
	}
}
