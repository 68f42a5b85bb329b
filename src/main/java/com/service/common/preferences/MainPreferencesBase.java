/*
 * Serves every settings screen from one activity class. The intent's action picks what is shown:
 * no action or ACTION_MAIN gives the root list, and any known PREFS_* key gives that screen's XML,
 * title and helper. The helper is kept in one field, and each later lifecycle callback (restored
 * and saved state, activity and permission results, destroy) hands its arguments to it. The root
 * list and an unknown action leave that field null.
 */
package com.service.common.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;
import com.service.secretary.preferences.ExportS1Preference;
import com.service.secretary.preferences.ExportS21Preference;
import com.service.secretary.preferences.ExportS88Preference;
import com.service.secretary.preferences.GeneralPreference;
import com.service.secretary.preferences.ImportPreference;

/**
 * The settings activity. Without an action it shows the root list built by
 * PreferenceBase.buildPreferenceScreen; each entry starts this activity again with its key as the
 * action (PREFS_*), which shows that screen and hands activity results, permission results and
 * saved state on to the screen's helper.
 */
@SuppressWarnings("deprecation")
public class MainPreferencesBase extends PreferenceActivity {

	/**
	 * Null on the root list, after an unknown action and after onDestroy; every callback below
	 * checks for null before using it.
	 */
	private PreferenceBase preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getAction();
		// The root list has no helper, so this branch returns before the switch and the field
		// stays null.
		if (action == null || Intent.ACTION_MAIN.equals(action)) {
			setPreferenceScreen(PreferenceBase.buildPreferenceScreen(
					getPreferenceManager().createPreferenceScreen(this), this, MainPreferencesBase.class));
			return;
		}
		// Labels mix PreferenceBase constants and plain strings; the action must match one
		// exactly. For each screen the XML is added before the helper is built, so the screen
		// already holds its preferences when the helper's constructor runs.
		switch (action) {
		case PreferenceBase.ACTION_PREFS_LANGUAGES:
			setTitle(R.string.pref_header_languages);
			addPreferencesFromResource(R.xml.prefs_languages);
			preference = new LanguagePreference(this);
			break;
		case "PREFS_GENERAL":
			setTitle(R.string.pref_header_general);
			addPreferencesFromResource(R.xml.prefs_general);
			preference = new GeneralPreference(this);
			break;
		case PreferenceBase.ACTION_PREFS_ONLINEBD:
			setTitle(R.string.pref_header_onlinebd);
			addPreferencesFromResource(R.xml.prefs_onlinebd);
			preference = new OnlineBDPreference(this);
			break;
		case PreferenceBase.ACTION_PREFS_LOCALBD:
			setTitle(R.string.pref_header_localbd);
			addPreferencesFromResource(R.xml.prefs_localbd);
			preference = new LocalBDPreference(this);
			break;
		case "PREFS_IMPORT":
			setTitle(R.string.pref_header_import);
			addPreferencesFromResource(R.xml.prefs_import);
			preference = new ImportPreference(this);
			break;
		case "PREFS_EXPORT":
			setTitle(R.string.pref_header_export);
			addPreferencesFromResource(R.xml.prefs_export);
			preference = new ExportPreference(this);
			break;
		case PreferenceBase.ACTION_PREFS_SECURITY:
			setTitle(R.string.pref_header_security);
			addPreferencesFromResource(R.xml.prefs_security);
			preference = new SecurityPreference(this);
			break;
		case PreferenceBase.ACTION_PREFS_ABOUT:
			setTitle(R.string.pref_header_about);
			addPreferencesFromResource(R.xml.prefs_about);
			preference = new AboutPreference(this);
			break;
		case "PREFS_EXPORT_S1":
			setTitle(R.string.TXT_PRINT_S1);
			addPreferencesFromResource(R.xml.prefs_export_s1);
			preference = new ExportS1Preference(this);
			break;
		case "PREFS_EXPORT_S21":
			setTitle(R.string.pref_header_export_s21);
			addPreferencesFromResource(R.xml.prefs_export_s21);
			preference = new ExportS21Preference(this);
			break;
		case "PREFS_EXPORT_S88":
			setTitle(R.string.TXT_PRINT_S88);
			addPreferencesFromResource(R.xml.prefs_export_s88);
			preference = new ExportS88Preference(this);
			break;
		default:
			// finish() only ends the activity later, so the callbacks that still arrive find a
			// null helper and do nothing.
			finish();
			return;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (preference != null) {
			preference.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sub-screen that asks for a restart passes the request on to whoever opened this one.
		if (requestCode == PreferenceBase.RESULT_INTENT_PREFERENCE && data != null
				&& data.getBooleanExtra(PreferenceBase.KEY_RESTART_ACTIVITY, false)) {
			PreferenceBase.setActivityRestart(this);
			return;
		}
		if (preference != null) {
			preference.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (preference != null) {
			preference.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The framework writes its state first; the helper then adds its own entries to the same
		// bundle, and onRestoreInstanceState reads them back from it.
		super.onSaveInstanceState(outState);
		if (preference != null) {
			preference.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		// The helper is closed once and the field is cleared before super.onDestroy, so no later
		// call can reach a closed helper.
		if (preference != null) {
			preference.close();
			preference = null;
		}
		super.onDestroy();
	}
}
