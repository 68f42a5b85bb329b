/*
 * Preference controller for exporting three forms, S1, S21 and S88. Each form has a checkbox that
 * enables export to a chosen file, a screen that picks an export folder, and a screen that opens
 * the form's own settings. Ticking a checkbox does not set it; it starts a file picker, and
 * onActivityResult routes the result by request code to a save method that stores the target,
 * refreshes the summary and then ticks the box. Unticking releases the stored document permission
 * and notifies the backup manager. The static getters read the same keys from the default
 * preferences without needing an instance.
 */
package com.service.secretary.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.service.secretary.R;

import app.pdf.forms.ExportPreferenceBase;

import app.action.StorageFile;

import app.error.AppUtils;

public class ExportPreference extends ExportPreferenceBase {
    /**
     * Keys in the default SharedPreferences; the backup agent removes several of them after a
     * restore.
     */
    public static final String KEY_prefExportS1 = "prefExportS1";
    public static final String KEY_prefExportS1FileUri = "prefExportS1FileUri";
    public static final String KEY_prefExportS1Folder = "prefExportS1Folder";
    public static final String KEY_prefExportS1FolderUri = "prefExportS1FolderUri";
    public static final String KEY_prefExportS21 = "prefExportS21";
    private static final String KEY_prefExportS21Folder = "prefExportS21Folder";
    public static final String KEY_prefExportS21FileUri = "prefExportS21FileUri";
    public static final String KEY_prefExportS21FolderUri = "prefExportS21FolderUri";
    public static final String KEY_prefExportS88 = "prefExportS88";
    private static final String KEY_prefExportS88Folder = "prefExportS88Folder";
    public static final String KEY_prefExportS88FileUri = "prefExportS88FileUri";
    public static final String KEY_prefExportS88FolderUri = "prefExportS88FolderUri";
    /**
     * Each plain file key sits beside a URI key, and every StorageFile and file picker intent
     * takes the pair.
     */
    public static final String KEY_prefExportS1File = "prefExportS1File";
    public static final String KEY_prefExportS21File = "prefExportS21File";
    public static final String KEY_prefExportS88File = "prefExportS88File";
    
    private CheckBoxPreference prefConfS1;
    private PreferenceScreen prefExportS1Folder;

    private CheckBoxPreference prefConfS21;
    private PreferenceScreen prefExportS21Folder;

    private CheckBoxPreference prefConfS88;
    private PreferenceScreen prefExportS88Folder;

    /**
     * Request codes matched in onActivityResult; all six must stay distinct so that each result
     * reaches the right save method.
     */
    private static final int GET_S1_FILE = 32;
    private static final int GET_S1_FOLDER = 33;
    private static final int GET_S21_FILE = 30;
    private static final int GET_S21_FOLDER = 31;
    private static final int GET_S88_FILE = 35;
    private static final int GET_S88_FOLDER = 36;

    /**
     * Both constructors run the same LoadPreferences right after the base constructor, so the
     * listeners and summaries are set whichever host is used.
     */
    public ExportPreference(final PreferenceActivity activity) {
    	super(activity);
    	
    	LoadPreferences();
	}

    public ExportPreference(final PreferenceFragment fragment) {
    	super(fragment);
    	
    	LoadPreferences();
	}

    /**
     * The folder target comes from AppUtils.getExportTarget, which is given the folder URI key and
     * the plain folder key.
     */
    public static StorageFile GetExportS1Folder(final Context context) {
    	return AppUtils.getExportTarget(context, KEY_prefExportS1FolderUri, KEY_prefExportS1Folder);
	}
    
    public static StorageFile GetExportS21Folder(final Context context) {
    	return AppUtils.getExportTarget(context, KEY_prefExportS21FolderUri, KEY_prefExportS21Folder);
	}

    public static StorageFile GetExportS88Folder(final Context context) {
    	return AppUtils.getExportTarget(context, KEY_prefExportS88FolderUri, KEY_prefExportS88Folder);
	}

    /**
     * A missing key reads as false, so a restore that removed the flag leaves export disabled.
     */
    public static boolean GetS1Enabled(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_prefExportS1, false);
	}

    /**
     * The StorageFile is built from both file keys; SetSummarySendS1 shows its display path.
     */
    public static StorageFile GetS1File(final Context context) {
		return new StorageFile(context, KEY_prefExportS1FileUri, KEY_prefExportS1File);
	}

    public static boolean GetS21Enabled(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_prefExportS21, false);
	}

    public static StorageFile GetS21File(final Context context) {
		return new StorageFile(context, KEY_prefExportS21FileUri, KEY_prefExportS21File);
	}

    public static boolean GetS88Enabled(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_prefExportS88, false);
	}

    public static StorageFile GetS88File(final Context context) {
		return new StorageFile(context, KEY_prefExportS88FileUri, KEY_prefExportS88File);
	}

	@Override
	public void LoadPreferences() {
		// The base preferences load first. Every key looked up below must exist in the loaded
		// hierarchy with the cast type, or the casts or the calls on the result fail.
		super.LoadPreferences();

		prefConfS21 = (CheckBoxPreference) findPreference(KEY_prefExportS21);
		// The unticked summary is a fixed text, while SetSummarySendS21 fills the ticked summary
		// from the stored file.
		prefConfS21.setSummaryOff(getSummaryPdfOff(mContext, R.string.pref_title_printout));
		SetSummarySendS21();
		prefConfS21.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            	// Returning false leaves the box unticked while the picker runs. saveS21File ticks
            	// it only after a file is saved, so a cancelled picker changes nothing.
            	if (newValue.equals(true)) {
                    Intent intent = AppUtils.createFilePickIntent(mContext, 
                    		KEY_prefExportS21FileUri, KEY_prefExportS21File);
                    startActivityForResult(intent, GET_S21_FILE);
                    return false;
            	} else {
            		// Unticking releases the permission held for the stored file URI and tells the
            		// backup manager that data changed; returning true lets the false value be
            		// stored.
            		releasePersistableUriPermissionDocument(KEY_prefExportS21FileUri);

            		backupManagerDataChanged();
            		return true;
            	}
			}
		});

		// The summary is set before the click listener, so the screen shows the current folder as
		// soon as it loads.
		prefExportS21Folder = (PreferenceScreen) findPreference(KEY_prefExportS21Folder);
		SetSummaryExportS21Folder();
		prefExportS21Folder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
	            // The picker intent gets both folder keys and the folder screen's current title.
	            Intent intent = AppUtils.createFolderPickIntent(mContext, KEY_prefExportS21FolderUri, KEY_prefExportS21Folder, 
	            		(String) getS21FolderPreference(ExportPreference.this).getTitle());
	            startActivityForResult(intent, GET_S21_FOLDER);
				return true;
			}
		});
		
		// The config screen opens the S21 export settings by name through openPreference, whose
		// result becomes the click result.
		PreferenceScreen prefConfigS21 = (PreferenceScreen) findPreference("prefExportS21Conf");
		prefConfigS21.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return openPreference("PREFS_EXPORT_S21");
			}
		});
		
		prefConfS1 = (CheckBoxPreference) findPreference(KEY_prefExportS1);
		// S1 repeats the S21 wiring with its own keys and request codes.
		prefConfS1.setSummaryOff(getSummaryPdfOff(mContext, R.string.TXT_PRINT_S1));
		SetSummarySendS1();
		prefConfS1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            	if (newValue.equals(true)) {
                    Intent intent = AppUtils.createFilePickIntent(mContext, 
                    		KEY_prefExportS1FileUri, KEY_prefExportS1File);
                    startActivityForResult(intent, GET_S1_FILE);
                    return false;
            	} else {
            		releasePersistableUriPermissionDocument(KEY_prefExportS1FileUri);

            		backupManagerDataChanged();
            		return true;
            	}
			}
		});

		prefExportS1Folder = (PreferenceScreen) findPreference(KEY_prefExportS1Folder);
		SetSummaryExportS1Folder();
		prefExportS1Folder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
	            Intent intent = AppUtils.createFolderPickIntent(mContext, 
	            		KEY_prefExportS1FolderUri, KEY_prefExportS1Folder, 
	            		(String) getS1FolderPreference(ExportPreference.this).getTitle());
	            startActivityForResult(intent, GET_S1_FOLDER);
				return true;
			}
		});
		
		PreferenceScreen prefConfigS1 = (PreferenceScreen) findPreference("prefExportS1Conf");
		prefConfigS1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return openPreference("PREFS_EXPORT_S1");
			}
		});

		prefConfS88 = (CheckBoxPreference) findPreference(KEY_prefExportS88);
		// The unticked summary for S88 uses the xlsx_report format, not the PDF text used for S1
		// and S21.
		prefConfS88.setSummaryOff(mContext.getString(R.string.xlsx_report, mContext.getString(R.string.TXT_PRINT_S88)));
		SetSummarySendS88();
		prefConfS88.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            	// The S88 checkbox follows the same rule: tick starts the picker and returns
            	// false, untick releases the URI and returns true.
            	if (newValue.equals(true)) {
                    Intent intent = AppUtils.createFilePickIntent(mContext, 
                    		KEY_prefExportS88FileUri, KEY_prefExportS88File);
                    startActivityForResult(intent, GET_S88_FILE);
                    return false;
            	} else {
            		releasePersistableUriPermissionDocument(KEY_prefExportS88FileUri);

            		backupManagerDataChanged();
            		return true;
            	}
			}
		});

		prefExportS88Folder = (PreferenceScreen) findPreference(KEY_prefExportS88Folder);
		SetSummaryExportS88Folder();
		prefExportS88Folder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
	            Intent intent = AppUtils.createFolderPickIntent(mContext, KEY_prefExportS88FolderUri, KEY_prefExportS88Folder, 
	            		(String) getS88FolderPreference(ExportPreference.this).getTitle());
	            startActivityForResult(intent, GET_S88_FOLDER);
				return true;
			}
		});
		
		PreferenceScreen prefConfigS88 = (PreferenceScreen) findPreference("prefExportS88Conf");
		prefConfigS88.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				return openPreference("PREFS_EXPORT_S88");
			}
		});
	}

	/**
	 * Static accessors that the anonymous listeners use, through ExportPreference.this, to read
	 * each folder screen's title.
	 */
	public static PreferenceScreen getS21FolderPreference(final ExportPreference customPrefs) {
		return customPrefs.prefExportS21Folder;
	}

	public static PreferenceScreen getS1FolderPreference(final ExportPreference customPrefs) {
		return customPrefs.prefExportS1Folder;
	}

	public static PreferenceScreen getS88FolderPreference(final ExportPreference customPrefs) {
		return customPrefs.prefExportS88Folder;
	}

	/**
	 * The summary shows the file name of the current folder target; it is set on load and again
	 * after each folder is saved.
	 */
	private void SetSummaryExportS1Folder() {
		StorageFile folder = ExportPreference.GetExportS1Folder(mContext);
		prefExportS1Folder.setSummary(folder.getFileName());
	}

	private void SetSummaryExportS21Folder() {
		StorageFile folder = ExportPreference.GetExportS21Folder(mContext);
		prefExportS21Folder.setSummary(folder.getFileName());
	}

	private void SetSummaryExportS88Folder() {
		StorageFile folder = ExportPreference.GetExportS88Folder(mContext);
		prefExportS88Folder.setSummary(folder.getFileName());
	}

	/**
	 * The ticked summary shows the stored file's display path, so it changes only after the keys
	 * are rewritten.
	 */
	private void SetSummarySendS1() {
	    final StorageFile filePdf = GetS1File(mContext);
	    prefConfS1.setSummaryOn(filePdf.getDisplayPath(mContext));
	}

	private void SetSummarySendS21() {
	    final StorageFile filePdf = GetS21File(mContext);
	    prefConfS21.setSummaryOn(filePdf.getDisplayPath(mContext));
	}

	private void SetSummarySendS88() {
	    final StorageFile filePdf = GetS88File(mContext);
	    prefConfS88.setSummaryOn(filePdf.getDisplayPath(mContext));
	}

	private void saveS1File(final Intent data) {
		// Only a successful save updates the summary and ticks the box. setChecked does not call
		// the change listener, so the picker is not started again.
		if (saveSettingsFilePDF(data, KEY_prefExportS1FileUri, KEY_prefExportS1File)) {
			SetSummarySendS1();
			prefConfS1.setChecked(true);
		}
	}

	private void saveS1Folder(final Intent data) {
		// The folder summary is refreshed whatever saveSettingsFolderWrite did with the data.
		saveSettingsFolderWrite(data, KEY_prefExportS1FolderUri, KEY_prefExportS1Folder);
		SetSummaryExportS1Folder();
	}
	
	private void saveS21File(final Intent data) {
		if (saveSettingsFilePDF(data, KEY_prefExportS21FileUri, KEY_prefExportS21File)) {
			SetSummarySendS21();
			prefConfS21.setChecked(true);
		}
	}

	private void saveS21Folder(final Intent data) {
		saveSettingsFolderWrite(data, KEY_prefExportS21FolderUri, KEY_prefExportS21Folder);
		SetSummaryExportS21Folder();
	}
	
	private void saveS88File(final Intent data) {
		if (saveSettingsFilePDF(data, KEY_prefExportS88FileUri, KEY_prefExportS88File)) {
			SetSummarySendS88();
			prefConfS88.setChecked(true);
		}
	}

	private void saveS88Folder(final Intent data) {
		saveSettingsFolderWrite(data, KEY_prefExportS88FolderUri, KEY_prefExportS88Folder);
		SetSummaryExportS88Folder();
	}
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The base class sees every result first. Only RESULT_OK is handled, so a cancelled picker
		// leaves the settings untouched, and request codes not listed match no case. Any exception
		// from saving is shown through showActivityError instead of being thrown from the
		// callback.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
			try {
				switch (requestCode) {
				case GET_S1_FILE:
					saveS1File(data);
					break;
				case GET_S1_FOLDER:
					saveS1Folder(data);
					break;
				case GET_S21_FILE:
					saveS21File(data);
					break;
				case GET_S21_FOLDER:
					saveS21Folder(data);
					break;
				case GET_S88_FILE:
					saveS88File(data);
					break;
				case GET_S88_FOLDER:
					saveS88Folder(data);
					break;
				}
			} catch (Exception e) {
				AppUtils.showActivityError(e, mActivity);
			}
	}
}
