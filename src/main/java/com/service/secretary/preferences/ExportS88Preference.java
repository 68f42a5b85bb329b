/*
 * Wires up the S-88 export settings screen, which has a single size value for the reports. That
 * entry uses the base class's size listener and shows the stored value as its summary. A reset
 * entry, after the user confirms, writes the resource default back, notifies the base class and
 * redraws the summary. Both constructors do this right after the base constructor.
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

public class ExportS88Preference extends FormPreferenceBase {

	/**
	 * Names both the stored value in the default SharedPreferences and the screen entry that
	 * findPreference looks up.
	 */
	public static final String KEY_prefExportS88ConfSizeReports = "prefExportS88ConfSizeReports";
	
	public ExportS88Preference(PreferenceActivity activity)
	{
		super(activity);
		LoadPreferences();
	}
	
	public ExportS88Preference(PreferenceFragment fragment)
	{
		super(fragment);
		LoadPreferences();
	}
	
	private void LoadPreferences(){
		// S-88
		OnPreferenceClickListener onSizeClickListener = getSizeClickListener();
		((PreferenceScreen)findPreference(KEY_prefExportS88ConfSizeReports)).setOnPreferenceClickListener(onSizeClickListener);
		setSummarySize();
		
		((PreferenceScreen)findPreference("prefExportS88Reset")).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// The default is written only when OK is pressed; Cancel has no listener and just
            	// closes the dialog.
            	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setIcon(AppUtils.getTintedIcon(mContext, R.drawable.alert_dialog_icon))
				.setTitle(R.string.title_loadexistingauto)
				.setMessage(R.string.message_loadexistingauto)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
					edit.putString(KEY_prefExportS88ConfSizeReports, mContext.getString(R.string.prefExportS88ConfSizeReportsDefault));
					// apply makes the new value visible in memory at once, so the summary refresh
					// below reads the default.
					edit.apply();
					backupManagerDataChanged();
					refreshSummarySize(ExportS88Preference.this);
				}})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
            	return true;
            }
        });
	}
	
	/**
	 * Lets code that holds an instance redraw the reports size summary; the reset handler calls it
	 * after writing.
	 */
	public static void refreshSummarySize(ExportS88Preference pref) {
		pref.setSummarySize();
	}
	
	private void setSummarySize() {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	setSummarySize(sp, KEY_prefExportS88ConfSizeReports, R.string.prefExportS88ConfSizeReportsDefault);
	}
}
