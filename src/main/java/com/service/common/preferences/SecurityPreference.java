/*
 * Drives the security screen by binding the PIN, fingerprint, timeout and reset-PIN preferences,
 * filling in the timeout labels and initial checked states, and installing change listeners.
 * Turning PIN, fingerprint or reset PIN on starts AuthenticationActivity with a request code and
 * vetoes the change, and onActivityResult sets the checked state only after a RESULT_OK reply.
 * Whether a PIN is set decides, through setEnabledPreferenceSecurity, whether the dependent
 * settings are enabled and the reset category is shown. The chosen timeout is also stored as a
 * list index under a public key.
 */
package com.service.common.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.service.common.R;
import com.service.common.security.AuthenticationActivity;

import auth.FingerprintHelper;
import app.attendance.StringUtils;
import app.error.AppUtils;
import graphics.IconUtils;

public class SecurityPreference extends PreferenceBase {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * each must stay distinct.
	 */
	private static final int DEFINE_PIN = 2;
	private static final int REMOVE_PIN = 3;
	private static final int ENABLED_FINGERPRINT = 4;
	private static final int DEFINE_RESETPIN = 5;
	public static final String Key_prefSecurityPin = "prefSecurityPin";
	private static final String Key_prefSecurityFingerprint = "prefSecurityFingerprint";
	private static final String Key_prefSecurityTimeout = "prefSecurityTimeout";
	public static final String Key_prefSecurityTimeoutIndex = "prefSecurityTimeoutIndex";
	public static final String Key_prefDataResetPin = "prefDataResetPin";
	public static final String Key_prefDataReset = "prefDataReset";

	private CheckBoxPreference prefSecurityPin;
	private CheckBoxPreference prefSecurityFingerprint;
	private ListPreference prefSecurityTimeout;
	private CheckBoxPreference prefDataResetPin;
	private PreferenceCategory prefDataReset;

	public SecurityPreference(PreferenceActivity activity) {
		super(activity);
		LoadPreferences();
	}

	public SecurityPreference(PreferenceFragment fragment) {
		super(fragment);
		LoadPreferences();
	}

	/**
	 * The fields must be bound first because setSummarySecurityTimeout and
	 * setEnabledPreferenceSecurity below read them, and a key missing from the hierarchy would
	 * give null and fail at its first use.
	 */
	private void LoadPreferences() {
		prefSecurityPin = (CheckBoxPreference) findPreference(Key_prefSecurityPin);
		prefSecurityFingerprint = (CheckBoxPreference) findPreference(Key_prefSecurityFingerprint);
		prefSecurityTimeout = (ListPreference) findPreference(Key_prefSecurityTimeout);
		prefDataResetPin = (CheckBoxPreference) findPreference(Key_prefDataResetPin);
		prefDataReset = (PreferenceCategory)findPreference(Key_prefDataReset);

		// Only the labels are replaced here. findIndexOfValue searches the entry values and its
		// index is then used to pick one of these labels, so the eleven labels must line up
		// position by position with the values list.
		CharSequence[] timeouts = new CharSequence[11];
		timeouts[0] = mContext.getResources().getString(
				R.string.ui_time_minute, 1);
		timeouts[1] = mContext.getResources().getString(
				R.string.ui_time_minute, 15);
		timeouts[2] = mContext.getResources().getString(
				R.string.ui_time_minute, 30);
		timeouts[3] = mContext.getResources().getString(
				R.string.ui_time_minute, 60);
		timeouts[4] = mContext.getResources().getString(
				R.string.ui_time_hour, 2);
		timeouts[5] = mContext.getResources().getString(
				R.string.ui_time_hour, 3);
		timeouts[6] = mContext.getResources().getString(
				R.string.ui_time_hour, 5);
		timeouts[7] = mContext.getResources().getString(
				R.string.ui_time_hour, 10);
		timeouts[8] = mContext.getResources().getString(
				R.string.ui_time_hour, 15);
		timeouts[9] = mContext.getResources().getString(
				R.string.ui_time_hour, 30);
		timeouts[10] = mContext.getResources().getString(
				R.string.ui_time_hour, 60);

		prefSecurityTimeout.setEntries(timeouts);
		setSummarySecurityTimeout();
		prefSecurityTimeout
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// This listener runs before the new value is persisted, so the summary is
						// built from newValue rather than getValue, and returning true lets the
						// change be stored.
						applyTimeoutChange(SecurityPreference.this,
								(String) newValue);
						backupManagerDataChanged();
						return true;
					}
				});

		if (AuthenticationActivity.isPasswordSet(mContext)) {
			prefSecurityPin.setChecked(true);
			setEnabledPreferenceSecurity(true);
		} else {
			prefSecurityPin.setChecked(false);
			setEnabledPreferenceSecurity(false);
		}

		// The reset PIN counts as set when a reset password is stored
		boolean resetPinSet = false;
		// Any failure reading the PREF_DATARESET store is reported and the box stays unchecked;
		// mode 0 opens that store as a private file.
		try {
			resetPinSet = !StringUtils.isNullOrEmpty(mContext.getSharedPreferences("PREF_DATARESET", 0).getString("password", null));
		} catch (Exception err) {
			AppUtils.handleException(err, mContext);
		}
		prefDataResetPin.setChecked(resetPinSet);
		
		prefSecurityPin
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Returning false leaves the box unchanged for now. It is only checked or
						// unchecked in onActivityResult once AuthenticationActivity reports
						// RESULT_OK, so a cancelled PIN screen keeps the old state.
						if (newValue.equals(Boolean.TRUE)) {
							Intent i = new Intent(mActivity,
									AuthenticationActivity.class);
							i.putExtra("operation", 1);
							startActivityForResult(i, DEFINE_PIN);
						} else {
							Intent i = new Intent(mActivity,
									AuthenticationActivity.class);
							i.putExtra("operation", 3);
							startActivityForResult(i, REMOVE_PIN);
						}
						return false;
					}
				});

		if (IsFingerPrintAvailable()) {
			prefSecurityFingerprint
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							if (newValue.equals(Boolean.TRUE)) {
								Intent i = new Intent(mActivity,
										AuthenticationActivity.class);
								i.putExtra("operation", 4);
								startActivityForResult(i,
										ENABLED_FINGERPRINT);
								return false;
							}
							// Turning fingerprint off needs no authentication, so the change is
							// accepted and stored at once.
							backupManagerDataChanged();
							return true;
						}
					});
		} else {
			// Without fingerprint support the option is removed from the prefSecurity category,
			// although the field still refers to it and is later enabled or disabled along with
			// the others.
			Preference prefFingerprint = findPreference(Key_prefSecurityFingerprint);
			PreferenceCategory preferenceCategorySecurity = (PreferenceCategory) findPreference("prefSecurity");
			preferenceCategorySecurity.removePreference(prefFingerprint);
		}

		prefDataResetPin
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
						// Checking asks for confirmation first. The negative button has no
						// listener, so cancel just closes the dialog, and because false was
						// returned the box stays unchecked.
						if (newValue.equals(Boolean.TRUE)) {
							new AlertDialog.Builder(mContext)
									.setTitle(2131755185)
									.setIcon(IconUtils.getTintedIcon(mContext, R.drawable.ic_warning_small))
									.setMessage(StringUtils.combineStrings(mContext, R.string.key_preference_POINumberMessage, R.string.key_preference_POINumberMessage_1))
									.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent i = new Intent(mActivity,
													AuthenticationActivity.class);
											i.putExtra("operation", 5);
											startActivityForResult(i, DEFINE_RESETPIN);
										}
									})
									.setNegativeButton(android.R.string.cancel, null)
									.show();
							return false;
						}
						// Unchecking is accepted directly and clears the stored reset data through
						// AuthenticationActivity.resetData before the change is persisted.
						AuthenticationActivity.resetData(mContext);
						backupManagerDataChanged();
						return true;
					}
				});
	}

	/**
	 * Returns true only on API 23 or newer when FingerprintHelper reports availability. Any
	 * exception is shown to the user and treated as unavailable.
	 */
	private boolean IsFingerPrintAvailable() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				FingerprintManager fingerprintManager = mContext
						.getSystemService(FingerprintManager.class);

				FingerprintHelper helper = new FingerprintHelper(
						fingerprintManager, null, null, null);
				if (helper.isAvailable()) {
					return true;
				}
			}
		} catch (Exception err) {
			AppUtils.showActivityError(err, mActivity);
		}

		return false;
	}

	/**
	 * Besides enabling or disabling the dependent settings, this adds or removes the whole reset
	 * category, so that section is not on screen while no PIN is set.
	 */
	private void setEnabledPreferenceSecurity(boolean enabled) {
		prefSecurityFingerprint.setEnabled(enabled);
		prefSecurityTimeout.setEnabled(enabled);
		prefDataResetPin.setEnabled(enabled);
		if (enabled)
			addPreference(prefDataReset);
		else
			removePreference(prefDataReset);
	}

	/**
	 * Reads the persisted fingerprint checkbox from the default shared preferences and returns
	 * false when it was never stored.
	 */
	public static boolean GetFingerprintEnabled(Context context) {
		SharedPreferences security = PreferenceManager
				.getDefaultSharedPreferences(context);
		return security.getBoolean(Key_prefSecurityFingerprint, false);
	}

	private void setSummarySecurityTimeout() {
		String timeout = prefSecurityTimeout.getValue();
		setSummarySecurityTimeout(timeout);
	}

	public static void applyTimeoutChange(SecurityPreference context,
			String timeout) {
		context.setSummarySecurityTimeout(timeout);
	}

	/**
	 * Any result other than RESULT_OK leaves every preference as it was, and request codes not
	 * listed fall through the switch with no effect.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode != Activity.RESULT_OK)
			return;

		try {
			switch (requestCode) {
			case DEFINE_PIN:
				prefSecurityPin.setChecked(true);
				setEnabledPreferenceSecurity(true);
				backupManagerDataChanged();
				break;
			case REMOVE_PIN:
				prefSecurityPin.setChecked(false);
				setEnabledPreferenceSecurity(false);
				backupManagerDataChanged();
				break;
			case ENABLED_FINGERPRINT:
				prefSecurityFingerprint.setChecked(true);
				backupManagerDataChanged();
				break;
			case DEFINE_RESETPIN:
				prefDataResetPin.setChecked(true);
				backupManagerDataChanged();
				break;
			}
		} catch (Exception err){
			AppUtils.showActivityError(err, mActivity);
		}
	}

	/**
	 * Maps a value to its label position and falls back to index 2 when the value is not in the
	 * list. For example, a null or unknown value gives the third label, built from 30 minutes. The
	 * index is saved under Key_prefSecurityTimeoutIndex before the summary is set.
	 */
	private void setSummarySecurityTimeout(String timeout) {
		int value = prefSecurityTimeout.findIndexOfValue(timeout);
		if (value == -1)
			value = 2;

		saveSettings(Key_prefSecurityTimeoutIndex, value);
		prefSecurityTimeout.setSummary(prefSecurityTimeout.getEntries()[value]);
	}

}
