/*
 * Wires up the S-1 export settings screen. The three size entries share the base class's size
 * listener and show their stored values as summaries. A reset entry puts the three sizes back to
 * their resource defaults once the user confirms. The congregation entries share one text listener
 * and show their stored text. Both constructors do all the wiring right after the base
 * constructor, and every value lives in the default SharedPreferences.
 */
package com.service.secretary.preferences;

import android.app.AlertDialog;
import android.content.Context;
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

public class ExportS1Preference extends FormPreferenceBase {

	/**
	 * Each key names a value in the default SharedPreferences and is also the key that
	 * findPreference uses to locate the matching entry on the screen.
	 */
	public static final String KEY_prefExportS1ConfSizeHeader = "prefExportS1ConfSizeHeader";
	public static final String KEY_prefExportS1ConfSizeReports = "prefExportS1ConfSizeReports";
	public static final String KEY_prefExportS1ConfSizeSignature = "prefExportS1ConfSizeSignature";
	public static final String KEY_prefExportS1ConfCongregationName = "prefExportS1ConfCongregationName";
	public static final String KEY_prefExportS1ConfCongregationCity = "prefExportS1ConfCongregationCity";
	public static final String KEY_prefExportS1ConfCongregationProvince = "prefExportS1ConfCongregationProvince";
	public static final String KEY_prefExportS1ConfCongregationNumber = "prefExportS1ConfCongregationNumber";
	public static final String KEY_prefCongregationSecretary = "prefCongregationSecretary";
	
	public ExportS1Preference(PreferenceActivity activity)
	{
		super(activity);
		LoadPreferences();
	}
	
	public ExportS1Preference(PreferenceFragment fragment)
	{
		super(fragment);
		LoadPreferences();
	}
	
	private void LoadPreferences(){
		// One listener instance from the base class serves all three size entries. Each key must
		// resolve to a PreferenceScreen, because the result is cast and used without a null check.
		OnPreferenceClickListener onSizeClickListener = getSizeClickListener();
		((PreferenceScreen)findPreference(KEY_prefExportS1ConfSizeHeader)).setOnPreferenceClickListener(onSizeClickListener);
		((PreferenceScreen)findPreference(KEY_prefExportS1ConfSizeReports)).setOnPreferenceClickListener(onSizeClickListener);
		((PreferenceScreen)findPreference(KEY_prefExportS1ConfSizeSignature)).setOnPreferenceClickListener(onSizeClickListener);
		// Fills the size summaries once when the screen is built, passing each key together with
		// the resource id of its default.
		setSummarySize();
		
		((PreferenceScreen)findPreference("prefExportS1Reset")).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Nothing is written unless OK is pressed; Cancel has no listener, so it only
            	// closes the dialog.
            	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setIcon(AppUtils.getTintedIcon(mContext, R.drawable.alert_dialog_icon))
				.setTitle(R.string.title_loadexistingauto)
				.setMessage(R.string.message_loadexistingauto)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only the three size keys are overwritten with their default strings; the
					// congregation values are left untouched.
					Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
					edit.putString(KEY_prefExportS1ConfSizeHeader, mContext.getString(R.string.prefExportS1ConfSizeHeaderDefault));
					edit.putString(KEY_prefExportS1ConfSizeReports, mContext.getString(R.string.prefExportS1ConfSizeReportsDefault));
					edit.putString(KEY_prefExportS1ConfSizeSignature, mContext.getString(R.string.prefExportS1ConfSizeSignatureDefault));
					// apply updates the in-memory values at once and writes to disk later, so the
					// summary refresh below already reads the defaults.
					edit.apply();
					backupManagerDataChanged();
					// The qualified this is required because a plain this here would be the
					// dialog's click listener.
					refreshSummarySize(ExportS1Preference.this);
				}})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
            	// Returning true tells the framework that the click was handled.
            	return true;
            }
        });
		
		// congregation information / congregation data
		OnPreferenceClickListener onClickListener = getStringClickListener(R.string.refresh);
		((PreferenceScreen)findPreference(KEY_prefExportS1ConfCongregationName)).setOnPreferenceClickListener(onClickListener);
		((PreferenceScreen)findPreference(KEY_prefExportS1ConfCongregationCity)).setOnPreferenceClickListener(onClickListener);
		// the province entry may be absent
		final Preference provincePref = (PreferenceScreen)findPreference(KEY_prefExportS1ConfCongregationProvince);
		// Of all the entries wired here, only the province one is null-checked; each of the others
		// is expected to exist.
		if(provincePref != null)
			provincePref.setOnPreferenceClickListener(onClickListener);
		((PreferenceScreen)findPreference(KEY_prefExportS1ConfCongregationNumber)).setOnPreferenceClickListener(onClickListener);
		((PreferenceScreen)findPreference(KEY_prefCongregationSecretary)).setOnPreferenceClickListener(onClickListener);
    	
    	// Each congregation summary is set from the text stored under its key.
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	setSummaryValue(sp, KEY_prefExportS1ConfCongregationName);
    	setSummaryValue(sp, KEY_prefExportS1ConfCongregationCity);
    	setSummaryValue(sp, KEY_prefExportS1ConfCongregationProvince);
    	setSummaryValue(sp, KEY_prefExportS1ConfCongregationNumber);
    	setSummaryValue(sp, KEY_prefCongregationSecretary);
	}
	
	/**
	 * Lets code that holds an instance redraw its size summaries; the reset handler calls it after
	 * writing the defaults.
	 */
	public static void refreshSummarySize(ExportS1Preference pref) {
		pref.setSummarySize();
	}
	
	public static String getCongregationName(Context context) {
		return getCongregationName(context, "");
	}
	
	/**
	 * Reads the name straight from the default SharedPreferences, so no screen instance is needed.
	 * It returns backup when the key has never been stored, and the one-argument overload passes
	 * an empty string as that fallback.
	 */
	public static String getCongregationName(Context context, String backup) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_prefExportS1ConfCongregationName, backup);
	}
	
	/**
	 * Re-reads all three sizes from storage in one pass; it runs when the screen is built and
	 * after each reset.
	 */
	private void setSummarySize() {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	setSummarySize(sp, KEY_prefExportS1ConfSizeHeader, R.string.prefExportS1ConfSizeHeaderDefault);
    	setSummarySize(sp, KEY_prefExportS1ConfSizeReports, R.string.prefExportS1ConfSizeReportsDefault);
    	setSummarySize(sp, KEY_prefExportS1ConfSizeSignature, R.string.prefExportS1ConfSizeSignatureDefault);
	}
}
