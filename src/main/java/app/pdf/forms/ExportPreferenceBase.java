/*
 * Preference base that manages the XLS export folder setting and checks picked PDF form files
 * before their location is saved. LoadPreferences must run before a folder click or
 * onActivityResult, because both use the prefExportXlsFolder field it fills. A click starts a
 * folder picker through PreferenceClickListener mode 0 with request code 10. onActivityResult then
 * saves the chosen folder and refreshes the summary. saveSettingsFilePDF opens the picked PDF with
 * PdfFormFiller and rejects it when it has no form fields.
 */
package app.pdf.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import app.action.StorageFile;
import app.error.AppUtils;

import com.service.common.preferences.PreferenceBase;
import com.service.secretary.R;
import com.service.secretary.preferences.ExportPreference;
import storage.StorageUtils;

public abstract class ExportPreferenceBase extends PreferenceBase {
	
	/**
	 * Must equal the literal 10 that PreferenceClickListener mode 0 passes to
	 * startActivityForResult.
	 */
	private static final int GET_XLS_FOLDER = 10;
	private PreferenceScreen prefExportXlsFolder;

	public ExportPreferenceBase(PreferenceActivity context) {
		super(context);
	}
	
	public ExportPreferenceBase(PreferenceFragment context) {
		super(context);
	}

	public void LoadPreferences() {
		prefExportXlsFolder = (PreferenceScreen)findPreference("prefExportXlsFolder");
		StorageFile file = StorageUtils.getXlsExportTarget(mContext);
		// Shows the last URI segment for a URI-based target, otherwise the plain path.
		prefExportXlsFolder.setSummary((file.uri != null ? file.uri.getLastPathSegment() : file.path));
		// The subclass must be an ExportPreference, or this cast fails.
		prefExportXlsFolder.setOnPreferenceClickListener(new PreferenceClickListener((ExportPreference)this, 0));
	}

	/**
	 * Static accessor that PreferenceClickListener uses to read the private folder preference for
	 * the picker title.
	 */
	public static PreferenceScreen getPrefExportXlsFolder(ExportPreference target) {
		return ((ExportPreferenceBase)target).prefExportXlsFolder;
	}
	
	/**
	 * Returns false when the extras are missing, the reader cannot open the file, or the PDF has
	 * no fields. With null data, or after an exception, it goes straight to saveSettingsFile.
	 */
	public static boolean saveSettingsFilePDF(final PreferenceBase t, final Intent data, String prefUriName,  String prefFolderName) {
		if (data != null) {
			PdfFormFiller formFiller = new PdfFormFiller(t.mActivity);
			try {
				final StorageFile fileSource;
				// Android 11 and later deliver a URI in the intent data; older versions deliver a
				// path in the FileName extra.
				if (StorageUtils.isAndroid11OrLater()) {
					Uri uri = data.getData();
					fileSource = new StorageFile(uri);
				} else {
					Bundle extras = data.getExtras();
					if (extras == null) {
						return false;
					}
					String path = extras.getString("FileName");
					fileSource = new StorageFile(path);
				}
				if (!formFiller.openReader(fileSource)) {
					return false;
				}
				if (formFiller.hasFields()) {
					// Fields found through annotations are written back into the source file
					// before the setting is saved.
					if (formFiller.fieldsFromAnnots) {
						formFiller.saveToFile(fileSource);
					}
				} else {
					formFiller.notifyResult(fileSource);
					return false;
				}
			} catch (Exception fnf) {
				StorageUtils.showActivityError(fnf, t.mActivity);
			} finally {
				// Runs on every exit, including the early false returns, so the filler's streams
				// are always closed.
				formFiller.closeStreams();
			}
		}
		return t.saveSettingsFile(data, prefUriName, prefFolderName);
	}
	
	public boolean saveSettingsFilePDF(Intent data, String prefUriName, String prefFolderName) {
		return saveSettingsFilePDF(this, data, prefUriName, prefFolderName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled picks and results for other request codes.
		if (resultCode == Activity.RESULT_OK && requestCode == GET_XLS_FOLDER) {
			try {
				saveSettingsFolderWrite(data, "prefExportXlsUri", "prefExportXlsFolder");
				StorageFile file = StorageUtils.getXlsExportTarget(mContext);
				prefExportXlsFolder.setSummary((file.uri != null ? file.uri.getLastPathSegment() : file.path));
			} catch (Exception e) {
				StorageUtils.showActivityError(e, mActivity);
			}
		}
	}

	public static String getSummaryPdfOff(Context context, int translatableStringResId) {
		return context.getString(R.string.pref_pdf_off_string, context
				.getString(translatableStringResId)).concat("\n").concat(
				context.getString(R.string.pref_take_app_back_compat_keys));
	}

}
