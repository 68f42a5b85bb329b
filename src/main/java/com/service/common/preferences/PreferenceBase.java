/*
 * Keeps the app's settings screens and their stored values, whether the host is a
 * PreferenceActivity or a PreferenceFragment. Static helpers build the top-level menu, read and
 * write the default SharedPreferences, and take or release persistable URI permissions. Instance
 * methods forward each screen operation to whichever host the constructor received. A chosen asset
 * folder is stored under one of two keys, as a content URI or as a plain path, and GetFolderAsset
 * falls back to app storage when none is set. Each instance write calls backupManagerDataChanged,
 * which reports the change through the BackupHelper created at construction.
 */
package com.service.common.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.service.secretary.MyApplication;

import java.io.File;

import app.action.StorageFile;
import app.attendance.StringUtils;
import utils.AppUtils;
import app.model.BackupHelper;

public abstract class PreferenceBase {

	public static final String ACTION_PREFS_ABOUT = "PREFS_ABOUT";
	public static final String ACTION_PREFS_LANGUAGES = "PREFS_LANGUAGES";
	public static final String ACTION_PREFS_LOCALBD = "PREFS_LOCALBD";
	public static final String ACTION_PREFS_ONLINEBD = "PREFS_ONLINEBD";
	public static final String ACTION_PREFS_SECURITY = "PREFS_SECURITY";
	public static final String KEY_RESTART_ACTIVITY = "RESTART_ACTIVITY";
	public static final int RESULT_INTENT_PREFERENCE = 96;
	protected static final int GET_FOLDER_ASSET = 7642;
	/**
	 * Preference key for the asset folder kept as a path; its sibling key below holds it as a
	 * content URI, and the save methods remove one key when they write the other.
	 */
	private static final String prefFolderAssetFile = "prefFolderAssetFile";
	private static final String prefFolderAssetUri = "prefFolderAssetUri";
	public Activity mActivity;
	public Context mContext;
	private PreferenceActivity aPreference;
	private BackupHelper backupManager;
	/**
	 * Exactly one of aPreference and fPreference is set, depending on the constructor used; every
	 * forwarding method checks the activity first.
	 */
	protected PreferenceFragment fPreference;

    public PreferenceBase(PreferenceActivity activity) {
		aPreference = activity;
		mActivity = activity;
		mContext = activity;
		initialize();
	}

	/**
	 * On Android 11 and later a user-chosen folder wins if one is stored. Otherwise it falls back
	 * to the app's external files directory (KitKat and later with emulated storage) or the
	 * internal files directory, with the downloads directory name as its default subfolder.
	 */
	public static StorageFile GetFolderAsset(Context context) {
		if (AppUtils.isAndroid11OrLater()) {
			StorageFile dirAsset=GetPrefFolderAsset(context);
			if (!dirAsset.isEmpty()) {
				return dirAsset;
			}
		}
		String defaultSubfoldername = Environment.DIRECTORY_DOWNLOADS;
		File filesDir;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				Environment.isExternalStorageEmulated()) {
			// armazenamento de dados relacionados de apps com permissão e gerenciais por apps
			filesDir= context.getExternalFilesDir(null);
		} else {
			filesDir = context.getFilesDir();
		}
		StorageFile assetFolder=new StorageFile(filesDir.getAbsolutePath());
		assetFolder.defaultDirectory = defaultSubfoldername;
		return assetFolder;
	}

	/**
	 * Looks up fileName inside the folder that GetFolderAsset resolves, so the same fallback rules
	 * apply.
	 */
	public static StorageFile GetFolderAssetFileResult(Context mContext, String fileName){
		return PreferenceBase.GetFolderAsset(mContext).findFile(mContext, fileName, false);
	}

	public static StorageFile GetPrefFolderAsset(Context mContext) {
		final SharedPreferences preferences =
				PreferenceManager.getDefaultSharedPreferences(mContext);
		StorageFile dirAsset;
		// Lollipop and later store a content URI, resolved through the persisted-permission
		// lookup; older versions store a plain path string.
		if (AppUtils.isLollipopOrLater()) {
			String assetFolderUri = preferences.getString(prefFolderAssetUri, "");
			Uri fileUri = AppUtils.findPersistedUri(mContext,assetFolderUri);
			dirAsset=new StorageFile(fileUri);
		} else {
			String assetFolderFilename= preferences.getString(prefFolderAssetFile, "");
			dirAsset=new StorageFile(assetFolderFilename);
		}
		return dirAsset;
	}

	public static boolean HasFolderAsset(Context context) {
		return !PreferenceBase.GetPrefFolderAsset(context).isEmpty();
	}

	/**
	 * Fills root with eight fixed entries, each titled from a string resource and opening
	 * classActivity with the entry key as the intent action. The caller tells them apart through
	 * getIntent().getAction().
	 */
	@SuppressWarnings("deprecation")
	public static PreferenceScreen buildPreferenceScreen(PreferenceScreen root,
			final Activity activity, Class<?> classActivity) {

		Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference p) {

				// On Exception or Error the click is reported through AppUtils and returns false,
				// so the failed launch is not treated as handled.
				try {
					activity.startActivityForResult(p.getIntent(), RESULT_INTENT_PREFERENCE);
				} catch (Exception e) {
					AppUtils.showActivityError(e, activity);
					return false;
				} catch (Error e) {
					AppUtils.showError(e, activity);
					return false;
				}
				return true;
			}

		};

		root.addPreference(getPreference(2131755357, ACTION_PREFS_LANGUAGES, activity,
				classActivity, listener));
		MyApplication application = (MyApplication) activity.getApplicationContext();
		root.addPreference(getPreference(2131755339, "PREFS_GENERAL",
				activity, classActivity, listener));
		root.addPreference(getPreference(2131755347, ACTION_PREFS_ONLINEBD, activity,
				classActivity, listener));
		root.addPreference(getPreference(2131755340, PreferenceBase.ACTION_PREFS_LOCALBD, activity,
				classActivity, listener));
		root.addPreference(getPreference(2131755274, "PREFS_IMPORT",
				activity, classActivity, listener));
		root.addPreference(getPreference(2131755245, "PREFS_EXPORT",
				activity, classActivity, listener));
		root.addPreference(getPreference(2131755366, ACTION_PREFS_SECURITY,
				activity, classActivity, listener));
		root.addPreference(getPreference(2131755131, ACTION_PREFS_ABOUT, activity, classActivity,
				listener));
		return root;
	}

	/**
	 * Static variant, so it does not notify the backup helper; the instance deleteSettings does.
	 */
	public static void deleteSettings(Context context, String key) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.apply();
	}

	public static Intent getIntentPreference(String preference, Context context,
			Class<?> classActivity) {
		Intent intent = new Intent(context, classActivity);
		intent.setAction(preference);
		return intent;
	}

	@SuppressWarnings("deprecation")
	public static Preference getPreference(int resource, String preferenceName, Activity activity,
			Class<?> classActivity, Preference.OnPreferenceClickListener listener) {
		Preference preference = getPreference(activity.getString(resource), preferenceName, activity,
				classActivity, listener);
		return preference;
	}

	public static void setActivityRestart(Activity activity) {
		setActivityRestart(activity, true);
	}

	@SuppressWarnings("deprecation")
	public static void setActivityRestart(Activity activity, boolean finish) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra(KEY_RESTART_ACTIVITY, true);
		activity.setResult(Activity.RESULT_OK, intent);
		if (finish)
			activity.finish();
	}

	/**
	 * Shows the entry that matches the given value. An unknown value falls back to index 0, and
	 * the length check keeps an empty entries array from throwing. For example, value "b" with
	 * values ["a","b"] gives index 1 and shows entries[1].
	 */
	public static void setSummaryListPreference(String preference, ListPreference listPreference) {
		int index = listPreference.findIndexOfValue(preference);
		if (index < 0)
			index = 0;
		if (index < listPreference.getEntries().length)
			listPreference.setSummary(listPreference.getEntries()[index]);
	}

	public static void releasePersistableUriPermission(Context context, Uri uri, int permission) {

		try {
			// A null URI or a device older than KitKat makes this a no-op; any exception goes to
			// AppUtils.handleException instead of reaching the caller.
			if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				context.getContentResolver().releasePersistableUriPermission(uri, permission);
		} catch (Exception e) {
			AppUtils.handleException(e, context);
		}
	}

	/**
	 * The URI is read from the stored setting under key, so this has to run before that setting is
	 * removed.
	 */
	public static void releasePersistableUriPermission(Context context, String key, int permission) {

		Uri uri = getSettingsUri(context, key);
		releasePersistableUriPermission(context, uri, permission);
	}

	public static void releasePersistableUriPermissionDocument(Context context, String key) {
		PreferenceBase.releasePersistableUriPermission(context, key,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	public static Preference getPreference(String title, String preferenceName, Activity activity,
			Class<?> classActivity, Preference.OnPreferenceClickListener listener) {
		Preference preference = new Preference(activity);
		String key = preferenceName;
		preference.setKey(key);
		preference.setTitle(title);
		preference.setIntent(getIntentPreference(key, activity, classActivity));
		preference.setOnPreferenceClickListener(listener);
		return preference;
	}

	/**
	 * An unset or empty value returns null instead of parsing an empty URI; callers use null to
	 * mean no folder is stored yet.
	 */
	public static Uri getSettingsUri(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String value = prefs.getString(key, "");
		if (StringUtils.isNullOrEmpty(value))
			return null;
		else
			return Uri.parse(value);
	}

	/**
	 * Builds initialText, a newline, the label from id followed by a fixed string resource and a
	 * space, another newline, and then text.
	 */
	private String getTipSummary(String initialText, String text, int id) {
		String attention = mContext.getString(id);
		String warning = attention + mContext.getString(2131755086) + " ";
		String summary = StringUtils.concat(warning, "\n", text);
		return StringUtils.concat(initialText, "\n", summary);
	}

	/**
	 * Returns true only when a folder is required (Android 11 and later) and none is stored, in
	 * which case the folder picker has been launched. saveFolderAsset is the method here that
	 * stores such a result.
	 */
	public boolean DefineFolderAsset() {
		if (isFolderAssetMandatory()) {
			if (!HasFolderAsset(mContext)) {
				startActivityForFolderAsset();
				return true;
			}
		}
		return false;
	}

	public void DeleteFolderAsset() {
		// The permission is released first because it reads the stored URI; removing the keys
		// first would lose the URI and leave the grant held.
		releasePersistableUriPermission(prefFolderAssetUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		SharedPreferences preferences =  PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(prefFolderAssetUri).remove(prefFolderAssetFile);
		editor.apply();
	}

	/**
	 * Keys with no matching preference on the current screen are skipped silently.
	 */
	public void addBackupChangeListener(String... keys) {
		Preference.OnPreferenceChangeListener listener = getPrefBackupChangeListener();
		for (String key : keys) {
			Preference preference = findPreference(key);
			if (preference != null) {
				preference.setOnPreferenceChangeListener(listener);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void addPreference(PreferenceCategory category) {
		if (aPreference != null) {
			aPreference.getPreferenceScreen().addPreference(category);
		} else if (fPreference != null) {
			fPreference.getPreferenceScreen().addPreference(category);
		}
	}

	/**
	 * Safe to call whenever the helper or its manager is null, in which case nothing is reported.
	 */
	public void backupManagerDataChanged() {
		if (backupManager != null) {
			if (backupManager.manager != null)
				backupManager.manager.dataChanged();
		}
	}

	public void close() {
		dispose();
	}

	/**
	 * After this, findPreference returns null and the forwarding methods do nothing, but methods
	 * that read mContext or mActivity must not be called.
	 */
	public void dispose() {

		mActivity = null;
		mContext = null;
		aPreference = null;
		fPreference = null;
	}

	@SuppressWarnings("deprecation")
	public Preference findPreference(CharSequence resource) {
		if (aPreference != null) {
			return aPreference.findPreference(resource);
		} else if (fPreference != null) {
			return fPreference.findPreference(resource);
		} else {
			return null;
		}
	}

	/**
	 * Returns true so that the new value is still stored; the listener only adds a backup
	 * notification.
	 */
	public Preference.OnPreferenceChangeListener getPrefBackupChangeListener() {
		return new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object value) {

				backupManagerDataChanged();
				return true;
			}
		};
	}

	public Uri getSettingsUri(String key) {
		return getSettingsUri(mContext, key);
	}

	/**
	 * Uses a fixed string resource as the label line; getSummaryWarning does the same with a
	 * different resource.
	 */
	public String getSummaryTip(int initialText, int id) {
		return getTipSummary(initialText, id, 2131755397);
	}

	/**
	 * Opens the named settings page as its own activity only on small screens, and returns false
	 * otherwise so the caller shows it some other way.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean openPreference(String preference) {
		if (AppUtils.isSmallScreen(mContext)) {
			Intent intent = getIntentPreference(preference, mContext, MainPreferencesBase.class);
			mActivity.startActivityForResult(intent, RESULT_INTENT_PREFERENCE);
			return true;
		}
		return false;
	}

	/**
	 * These lifecycle hooks do nothing by default and exist for subclasses to override.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onRequestPermissionsResult(int requestCode,
			final String[] permissions, final int[] grantResults) {

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void releasePersistableUriPermission(String key, int permission) {

		Uri uri = getSettingsUri(key);
		releasePersistableUriPermission(uri, permission);
	}

	public void releasePersistableUriPermissionDocument(String key) {
		releasePersistableUriPermission(key, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	@SuppressWarnings("deprecation")
	public void removePreference(PreferenceCategory category) {
		if (aPreference != null) {
			aPreference.getPreferenceScreen().removePreference(category);
		} else if (fPreference != null) {
			fPreference.getPreferenceScreen().removePreference(category);
		}
	}

	public void restartActivity() {
		// The intent is read before setActivityRestart, which marks it with the restart flag, sets
		// RESULT_OK and finishes this activity. The same intent then relaunches the screen.
		Intent intent = mActivity.getIntent();
		setActivityRestart(mActivity);
		startActivity(intent);
	}

	/**
	 * Writes under the folder keys through the write path, taking both read and write permission.
	 */
	public void saveFolderAsset(Intent results) {
		saveSettingsFolderWrite(results, prefFolderAssetUri, prefFolderAssetFile);
	}

	public void saveSettings(String key, float value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, value);
		editor.apply();
		backupManagerDataChanged();
	}

	public void saveSettings(String key, int value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
		backupManagerDataChanged();
	}

	public void saveSettings(String key, String value) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = prefs.edit();
		// A null or empty value removes the key, which keeps it consistent with getSettingsUri
		// treating empty as unset.
		if (StringUtils.isNullOrEmpty(value)) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}

		editor.apply();
		backupManagerDataChanged();
	}

	/**
	 * Removes the key named file and stores name under the key named uri. Callers pass the URI key
	 * first, so the path is stored under the path key and the URI key is cleared.
	 */
	public void saveSettingsFile(String file, String uri, String name) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(file);
		editor.putString(uri, name);
		editor.apply();
		backupManagerDataChanged();
	}

	/**
	 * Returns false only for a null result. On Android 11 and later it takes read permission on
	 * the returned URI and stores it; before that it stores the picker's "FileName" extra as a
	 * path.
	 */
	public boolean saveSettingsFile(Intent results, String uri, String file) {
		if (results != null) {
			if (AppUtils.isAndroid11OrLater()) {
				Uri filePath = results.getData();
				AppUtils.takePersistablePermission(mContext, filePath,
						Intent.FLAG_GRANT_READ_URI_PERMISSION, true);
				saveSettingsUri(uri, file, filePath.toString());
			} else {
				String fileName = results.getExtras().getString("FileName");
				saveSettingsFile(uri, file, fileName);
			}
			return true;
		}
		return false;
	}

	/**
	 * Salva localização da pasta arquivo
	 *
	 * @param results {@link Intent}
	 * @param uri     chave para Uri do arquivo
	 * @param file    chave para nome do arquivo
	 */
	public void saveSettingsFolderRead(Intent results, String uri, String file) {
		if (AppUtils.isAndroid11OrLater()) {
			saveSettingsFolder(results, uri, file, true, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			saveSettingsFolder(results, uri, file, false, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

	/**
	 * Salva localização da pasta arquivo
	 *
	 * @param results {@link Intent}
	 * @param uri     chave para Uri do arquivo
	 * @param file    chave para nome do arquivo
	 */
	public void saveSettingsFolderWrite(Intent results, String uri, String file) {
		if (AppUtils.isLollipopOrLater()) {
			saveSettingsFolder(results, uri, file, true, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			saveSettingsFolder(results, uri, file, false, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

	/**
	 * Salva localização URI
	 *
	 * @param file     chave para Uri do arquivo
	 * @param fileName chave para nome do arquivo
	 * @param uri      Uri do arquivo
	 */
	public void saveSettingsUri(String file, String fileName, String uri) {
		// Writing one key and removing the other in the same edit keeps only one form of the
		// location stored.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(file, uri);
		editor.remove(fileName);
		editor.apply();
		backupManagerDataChanged();
	}

	/**
	 * Shows the current value as the summary and then attaches the listener; a missing preference
	 * is skipped.
	 */
	public void setPreparePreference(SharedPreferences prefs, Preference.OnPreferenceChangeListener listener,
			String key) {
		Preference preference = setSummaryValue(prefs, key);
		if (preference != null) {
			preference.setOnPreferenceChangeListener(listener);
		}
	}

	public Preference setSummaryValue(SharedPreferences prefs, String key) {
		Preference preference = findPreference(key);
		// Checkbox preferences are left alone, since their state is not a string.
		if (preference != null && !(preference instanceof CheckBoxPreference)) {
			String value = null;
			// An edit-text preference's dialog message, when set, serves as a format template for
			// the stored value; otherwise the raw value becomes the summary.
			if (preference instanceof EditTextPreference) {
				value = (String) ((EditTextPreference) preference).getDialogMessage();
			}
			if (StringUtils.isNullOrEmpty(value)) {
				preference.setSummary((CharSequence) prefs.getString(key, ""));
			} else {
				preference.setSummary(StringUtils.format(mContext, value,
						prefs.getString(key, "")));
			}
		}
		return preference;
	}

	public void startActivity(Intent intent) {
		if (aPreference != null) {
			aPreference.startActivity(intent);
		} else if (fPreference != null) {
			fPreference.startActivity(intent);
		}
	}

	/**
	 * The picker is given both folder keys and a title from a string resource; its result comes
	 * back with request code GET_FOLDER_ASSET.
	 */
	public void startActivityForFolderAsset() {

		String title = mContext.getString(2131755243);
		Intent intent = AppUtils.createFolderPickIntent(mContext, prefFolderAssetUri, prefFolderAssetFile, title);
		startActivityForResult(intent, GET_FOLDER_ASSET);
	}

	/**
	 * Launch failures are shown to the user instead of propagating. With neither host set, nothing
	 * happens.
	 */
	@SuppressWarnings("deprecation")
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			if (aPreference != null) {
				aPreference.startActivityForResult(intent, requestCode);
			} else if (fPreference != null) {
				fPreference.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			AppUtils.showActivityError(e, mActivity);
		}
	}

	/**
	 * Called by both constructors after the context fields are set, since the helper is built from
	 * mContext.
	 */
	private void initialize() {
		backupManager = new BackupHelper(mContext);
	}

	public static boolean isFolderAssetMandatory() {
		return AppUtils.isAndroid11OrLater();
	}

	/**
	 * With uriBase set and a URI key, there are three cases. With no stored URI it takes
	 * permission and saves. With a different stored URI it releases the old grant before taking
	 * the new one and saving. With the same URI it only takes permission again. Otherwise it
	 * stores the "FileName" extra as a path.
	 */
	private void saveSettingsFolder(Intent results, String uri, String file, boolean uriBase,
			int permission) {
		if (results != null) {
			// A null uri key also falls through to the path branch below.
			if (uriBase && uri != null) {
				String uriPath;
				Uri filePath = results.getData();
				if (filePath != null) {
					// The previous URI is read before anything is saved, so its grant can still be
					// released.
					Uri uriRelease = getSettingsUri(uri);
					if (uriRelease == null) {
						takePersistableUriPermission(filePath, permission);
						uriPath = filePath.toString();
						saveSettingsUri(uri, file, uriPath);
					} else if (!filePath.equals(uriRelease)) {
						releasePersistableUriPermission(uriRelease, permission);
						takePersistableUriPermission(filePath, permission);
						uriPath = filePath.toString();
						saveSettingsUri(uri, file, uriPath);
					} else {
						// The stored setting is already correct, so only the grant is taken again.
						takePersistableUriPermission(filePath, permission);
					}
				}
			} else {
				// Results without extras are ignored and leave the settings unchanged.
				Bundle extras = results.getExtras();
				if (extras != null) {
					String fileName = extras.getString("FileName");
					saveSettingsFile(uri, file, fileName);
				}
			}
		}
	}

	private void takePersistableUriPermission(Uri uri, int permission) {
		AppUtils.takePersistablePermission(mContext, uri, permission, true);
	}

	private String getSummaryWarning(int initialText, int id) {
		return getTipSummary(initialText, id, 2131755185);
	}

	private String getTipSummary(int initialText, int id, int type) {
		return getTipSummary(mContext.getString(initialText), mContext.getString(id), type);
	}

	/**
	 * The static removal plus a backup notification, like the other instance writes.
	 */
	public void deleteSettings(String key) {
		deleteSettings(mContext, key);
		backupManagerDataChanged();
	}

	public String getSummaryTip(String initialText, String id) {
		return getTipSummary(initialText, id, 2131755397);
	}

	public String getSummaryWarning(String initialText, String id) {
		return getTipSummary(initialText, id, 2131755185);
	}

	/**
	 * Uses mActivity as the context, so this must run before dispose.
	 */
	public void releasePersistableUriPermission(Uri uri, int permission) {
		releasePersistableUriPermission(mActivity, uri, permission);
	}

	/**
	 * key must name a PreferenceCategory on the current screen, because the result is cast without
	 * a check.
	 */
	public void removePreference(String key, Preference preference) {
		((PreferenceCategory) findPreference(key)).removePreference(preference);
	}

	/**
	 * mContext and mActivity are taken from the fragment's activity when it is constructed, before
	 * initialize builds the backup helper.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PreferenceBase(PreferenceFragment mPreferenceFragment) {
		fPreference = mPreferenceFragment;
		mActivity = mPreferenceFragment.getActivity();
		mContext = mActivity;
		initialize();
	}
}
