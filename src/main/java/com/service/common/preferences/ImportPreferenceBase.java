/*
 * Imports spreadsheet, PDF and JWPUB files into the app from a preference screen. A preference
 * click opens a file picker, and onActivityResult hands the picked file to ConfirmImport.
 * CheckReadyToImport then matches worksheet names, or the file type, against the subclass's
 * ImportItem list and asks the user which items to import. The chosen list is kept in itemsDialog
 * next to fileResult and passes a contacts-permission check into ConfirmDialogImport, which runs
 * the subclass's OnClickImportListener on a background thread while ProgressImport posts progress
 * to MyHandler on the UI thread. Static helpers read dates and times from spreadsheet rows,
 * resolve contact and photo URIs, clean phone numbers and request a database import from another
 * package by ordered broadcast.
 */
package com.service.common.preferences;

import android.app.Activity;
import error.AppUtils;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.widget.ListView;

import app.util.EnumCodes;

import app.action.StorageFile;
import attendance.StringUtils;
import app.database.BaseDatabase;
import app.database.RestoreListener;
import app.model.DateValue;
import app.ui.CursorRowBinder;

import com.service.common.FileListActivity;
import com.service.common.R;
import com.service.common.widgets.ButtonContact;
import com.service.secretary.MainActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import spreadsheet.Cell;
import spreadsheet.InlineString;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;
import app.tasks.ListModeMapper;
import util.CommonUtils;

/**
 * Subclasses supply the items, how-to texts and import listener through the three abstract
 * methods. The base wires the prefImportTables and prefImportHowTo preferences to them and saves
 * fileResult and itemsDialog in instance state, so a pending import survives a recreate.
 */
@SuppressWarnings("deprecation")
public abstract class ImportPreferenceBase extends PreferenceBase {

	/**
	 * Request code given to startActivityForResult for the file picker; onActivityResult ignores
	 * results that carry any other code.
	 */
	protected static final int RESULT_GETFILE = 36;
	
	/**
	 * Request code for the contacts permission; onRequestPermissionsResult resumes the import only
	 * when a grant arrives with this code.
	 */
	public static final int PERMISSION_READ_CONTACT = 2874;

	/**
	 * Message.what values that ProgressImport sends and MyHandler switches on; the four must stay
	 * distinct.
	 */
	private static final int Key_UpdateTitle = 101;
	private static final int Key_UpdateMax = 102;
	private static final int Key_Progress = 103;
	private static final int Key_Close = 104;
	
	/**
	 * Links the background import thread to the UI. Its methods only post messages, so listeners
	 * may call Performstep, UpdateMax and addRowFailed from the worker thread, while the dialog is
	 * touched only inside MyHandler.
	 */
	public static class ProgressImport {

		private final Handler progressHandler;
		
		/**
		 * Comma-separated failed row numbers. It is created on the first failure, so it stays null
		 * when no row failed, and CloseProgressBar then sends no text.
		 */
		private StringBuilder strFailed;
		private Context context;
		
		/**
		 * Imported is public and is not changed in this file, so the count reported at the end is
		 * whatever callers set on it; Failed grows only through addRowFailed.
		 */
		public int Imported = 0; // importati
		private int Failed = 0; // falliti
		
		/**
		 * Must run on a thread with a Looper, normally the UI thread, because it shows the dialog
		 * and creates the handler there. The bar's maximum is the sum of rowsCount over the
		 * checked items; items whose rowsCount was never set add 0, and a listener can correct the
		 * maximum with UpdateMax.
		 */
		public ProgressImport(Activity context, List<ImportItem> itemsDialog) {
			this.context = context;
			int rowsCount = 0;
			for (ImportItem importItem : itemsDialog) {
				if (importItem.isChecked)
					rowsCount += importItem.rowsCount;
			}
			ProgressDialog pd = new ProgressDialog(context);
			pd.setIcon(CommonUtils.getTintedIcon(context, R.drawable.warning));
			pd.setMessage(context.getString(R.string.wait_message));
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);            
			pd.setProgress(0); 
			pd.setTitle(R.string.wait_message);            
			pd.setMax(rowsCount); 
			pd.show();
			
			// MyHandler calls the no-argument Handler constructor, which binds to the current
			// thread's Looper, so every message posted below is handled on this thread.
			progressHandler = new MyHandler(context, pd);
		}

		/**
		 * Called once, from the worker's finally block. arg1 carries Failed and arg2 carries
		 * Imported, which is the order MyHandler unpacks for Key_Close.
		 */
		private void CloseProgressBar() {
			Message msg = progressHandler.obtainMessage();
			msg.what = Key_Close;
			
			msg.arg1 = Failed;
			msg.arg2 = Imported;
			if (strFailed != null)
				msg.obj = strFailed.toString();
			
			progressHandler.sendMessage(msg);
		}

		/**
		 * title is a string resource id; MyHandler passes it to ProgressDialog.setTitle(int).
		 */
		private void UpdateTitle(int title) {
			Message msg = progressHandler.obtainMessage();
			msg.what = Key_UpdateTitle;
			
			msg.arg1 = title;
			
			progressHandler.sendMessage(msg);
		}

		/**
		 * Advances the bar by exactly one step; call it once per processed row so the bar reaches
		 * the maximum set by the constructor or UpdateMax.
		 */
		public void Performstep() {
			Message msg = progressHandler.obtainMessage();
			msg.what = Key_Progress;
			progressHandler.sendMessage(msg);
		}
		
		public void UpdateMax(int max) {
			Message msg = progressHandler.obtainMessage();
			msg.what = Key_UpdateMax;
			msg.arg1 = max;
			
			progressHandler.sendMessage(msg);
		}

		public void addRowFailed(Row row) {
			addRowFailed(row.number);
		}

		/**
		 * Each call adds one to Failed and appends the number. Rows 3 then 5 give " 3, 5": the
		 * first entry has no comma because that call creates the builder instead.
		 */
		public void addRowFailed(int row) {
			Failed++;
			if (strFailed == null)
				strFailed = new StringBuilder();
			else
				strFailed.append(",");
			
			strFailed.append(" ").append(row);
		}
	}

	/**
	 * Holds the activity and dialog through weak references, so a pending message does not keep a
	 * finished activity alive. If the activity is gone, every message is dropped; if only the
	 * dialog is gone, the close message still reports results.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<Activity> wActivity;
		private final WeakReference<ProgressDialog> wProgressDlg;

		public MyHandler(Activity activity, ProgressDialog pd) {
			wActivity = new WeakReference<>(activity);
			wProgressDlg = new WeakReference<>(pd);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = wActivity.get();
			if (context != null) {
				ProgressDialog pd = wProgressDlg.get();
				switch (msg.what) {
					case Key_UpdateTitle:
						if (pd != null)
							pd.setTitle(msg.arg1);
						break;
					case Key_UpdateMax:
						if (pd != null)
							pd.setMax(msg.arg1);
						break;
					case Key_Progress:
						if (pd != null)
							pd.incrementProgressBy(1);
						break;
					case Key_Close: {
						if (pd != null)
							pd.dismiss();

						// Unpacks the counts in the same order CloseProgressBar packed them.
						int imported = msg.arg2;
						int failed = msg.arg1;
						StringBuilder message = new StringBuilder();
						// The text starts with the imported count if there is one. Otherwise it
						// uses the nothing-imported text, but only when nothing failed either, so
						// 0 imported with 2 failed starts empty.
						if (imported > 0)
							message.append(context.getResources().getQuantityString(R.plurals.message_imported, imported, imported));
						else if (failed == 0)
							message.append(context.getString(R.string.message_nothing_imported));

						// A failed-rows list exists, so the result goes to a dialog that must be
						// dismissed. Any existing text gets a leading bullet, and the failed rows
						// follow as a second bullet on a new line.
						if (msg.obj != null) {
							if (message.length() > 0)
								message.insert(0, " \u2022 ").append("\n \u2022 ");
							message.append(context.getString(R.string.message_rows_failed)).append(msg.obj);
							new AlertDialog.Builder(context)
								.setIcon(CommonUtils.getTintedIcon(context, R.drawable.file_excel))
								.setTitle(R.string.import_filter_title)
								.setMessage(message.toString())
								.setCancelable(false)
								.setPositiveButton(android.R.string.ok, null)
								.show();
						} else {
							if (failed > 0) {
								if (message.length() > 0)
									message.append("\n");
								message.append(context.getResources().getQuantityString(R.plurals.message_failed, failed, failed));
							}
							// Without a failed-rows list, the outcome is shown as a toast instead
							// of a dialog.
							AppUtils.showToast(context, message.toString(), 1);
						}

						// Lets the host activity reload its data after any import, even one where
						// every row failed.
						if (context instanceof CallbacksRefresh)
							((CallbacksRefresh) context).onRefresh();
						break;
					}
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * One importable table. index and sheetId are handed to the listener, resTitle labels the item
	 * in dialogs, key is matched against worksheet names, and isChecked records the user's choice.
	 */
	public static class ImportItem {
		
		private static final String Key_index = "index"; 
		private static final String Key_resTitle = "resTitle"; 
		private static final String Key_key = "key";
		private static final String Key_isChecked = "isChecked";
		private static final String Key_sheetId = "sheetId";
		private static final String Key_checkContactPermission = "checkContactPermission";
		private static final String Key_rowsCount = "rowsCount";
		
		/**
		 * File kinds an item can come from; for a PDF or JWPUB file, CheckReadyToImport offers
		 * only items of that type.
		 */
		public enum Type { XLSX, PDF, JWPUB }; 

		int index;
		int sheetId; // ID del foglio Excel (1 se scelto manualmente)
		int resTitle;
		String key;
		
		Type type;
		
		boolean isChecked;

		/**
		 * When true and the item is checked, the import waits for READ_CONTACTS before it starts.
		 */
		boolean checkContactPermission = false;
		
		/**
		 * Row count of the matched worksheet; it is summed into the progress maximum.
		 */
		public int rowsCount;
		
		public ImportItem(int index, int resTitle, String key, Type type) {
			this(index, resTitle, key);

			this.type = type;
		}
		
		public ImportItem(int index, int resTitle, String key, boolean checkContactPermission) {
			this(index, resTitle, key);
			
			this.checkContactPermission = checkContactPermission;
		}
		
		/**
		 * Items built without a type default to XLSX, so only items given PDF or JWPUB explicitly
		 * are offered for those files.
		 */
		public ImportItem(int index, int resTitle, String key) {
			this.index = index;
			this.resTitle = resTitle;
			this.key = key;
			
			type = Type.XLSX;
		}

		public ImportItem(Bundle savedInstanceState, int idx) {
			index = savedInstanceState.getInt(Key_index + idx);
			resTitle = savedInstanceState.getInt(Key_resTitle + idx);
			key = savedInstanceState.getString(Key_key + idx);
			isChecked = savedInstanceState.getBoolean(Key_isChecked + idx);
			sheetId = savedInstanceState.getInt(Key_sheetId + idx);
			checkContactPermission = savedInstanceState.getBoolean(Key_checkContactPermission + idx);
			rowsCount = savedInstanceState.getInt(Key_rowsCount + idx);
		}

		/**
		 * Keys are the field names with idx appended, such as "index0" and "resTitle0", so several
		 * items share one Bundle. SaveInstanceState numbers them 0 to size-1 so
		 * RestoreInstanceState reads them back with the same suffixes.
		 */
		public void saveInstanceState(Bundle outState, int idx) {
			outState.putInt(Key_index + idx, index);
			outState.putInt(Key_resTitle + idx, resTitle);
			outState.putString(Key_key + idx, key);
			outState.putBoolean(Key_isChecked + idx, isChecked);
			outState.putInt(Key_sheetId + idx, sheetId);
			outState.putBoolean(Key_checkContactPermission + idx, checkContactPermission);
			outState.putInt(Key_rowsCount + idx, rowsCount);
		}

	}
	
	/**
	 * Called on the background import thread once per checked item, in list order; progress is the
	 * one ProgressImport shared by the whole run.
	 */
	public interface OnClickImportListener {
		void onClick(StorageFile file, int index, int sheetId, ProgressImport progress);
	}

	/**
	 * Classe che gestisce la creazione delle stringhe da usare nel messaggio di Help per l'importazione di un file Excel
	 */
	
	public static class iStringBuilder {
		
        private final StringBuilder str;
        
        private final Context context;
        
        /**
         * Column letters indexed by column, so at most 26 columns, A to Z, can be named before
         * charAt throws.
         */
        private final String alfabet; 
        
        /**
         * Next spreadsheet column to label; appendColumn and skipColumn each advance it by one.
         */
        private int column;
        
        /**
         * ShowHowImport reads these flags to pick the PDF/JWPUB layout, and LoadPreferences reads
         * them to add those types to the summary.
         */
        public boolean isPdf = false;
        public boolean isJWPUB = false;
        
        public iStringBuilder(Context context) {
        	this.context = context;
        	
            str = new StringBuilder();
            column = 0;
   			alfabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }

        public iStringBuilder append(String text) {
        	str.append(text);
        	
        	return this;
        }
        public iStringBuilder append(int textId) {
        	str.append(context.getString(textId));
        	
        	return this;
        }

        /**
         * Formats the current column letter into the message_ColumnName resource; column 0 gives
         * A.
         */
        private String GetColumnName() {
        	return context.getString(R.string.message_ColumnName, alfabet.charAt(column));
		}
        
        public iStringBuilder appendNewLine() {
        	str.append("\n");
        	
        	return this;
        }
        
        /**
         * Moves past a column without describing it; skipColumn followed by appendColumn("X")
         * labels X as column B.
         */
        public iStringBuilder skipColumn() {
        	column++;
        	
        	return this;
        }

        public iStringBuilder appendColumn(int textId) {
			return appendColumn(context.getString(textId));
		}

        /**
         * Adds a bullet line with the column letter, separator and title, then moves to the next
         * letter, so consecutive calls describe A, B, C in order.
         */
        public iStringBuilder appendColumn(String title) {
        	str.append("\n" + " \u2022 ")
        				.append(GetColumnName())
        				.append(context.getString(R.string.message_Separator_Column))
	   					.append(" ")
	   					.append(title);
        	column++;
        	
        	return this;
        }
		
		public iStringBuilder appendTitle(int textId) {
			return appendTitle(context.getString(textId));
		}
		
		public iStringBuilder appendTitle(String title) {
			str.append(title).append(context.getString(R.string.message_Separator_Column));
			
			return this;
		}
		
		public iStringBuilder appendManWoman() {
			appendInfoLong(R.string.message_ManWoman);
			return this;
		}
		
		public iStringBuilder appendYesNo() {
			appendInfoLong(R.string.message_YesNo);
			return this;
		}
		
		/**
		 * Opens a parenthesis on the current line and passes ")" to ListModeMapper.appendResource
		 * together with the resource id.
		 */
		public iStringBuilder appendInfo(int textId) {
			StringBuilder builder = str.append(" (");
			ListModeMapper.appendResource(context, textId, builder, ")");
			return this;
		}
		
		public iStringBuilder appendInfoLong(int textId) {
			appendInfoLong(context.getString(textId));
			return this;
		}

		/**
		 * Starts a new indented line after a semicolon; appendManWoman and appendYesNo use it for
		 * their allowed-value notes.
		 */
		public iStringBuilder appendInfoLong(String text) {
			str.append(";").append("\n   ").append(text);
			return this;
		}
		
		@Override
        public String toString() {
            return str.toString();
        }

		public iStringBuilder setPdf(boolean b) {
			isPdf = b;
			
			return this;
		}
		
		public iStringBuilder setJWPUB(boolean b) {
			isJWPUB = b;
			
			return this;
		}
        
    }	

	/**
	 * The picked file, kept so onRequestPermissionsResult can resume the import and
	 * onSaveInstanceState can store where the file is.
	 */
	protected StorageFile fileResult;
	/**
	 * Items being imported from fileResult; replaced with a fresh list for each picked file and
	 * saved across recreation.
	 */
	private List<ImportItem> itemsDialog;

	/**
	 * Set by LoadPreferences from getHowToImport; each one adds its type to the picker's file
	 * filters.
	 */
	private boolean hasPdf = false; 
	private boolean hasJWPUB = false; 
	
	/**
	 * Bundle key for the saved item count; a restore reads exactly that many items.
	 */
	public static final String Key_itemsDialogSize = "itemsDialogSize"; 
	
	public abstract OnClickImportListener GetImportListener();

	public abstract List<iStringBuilder> getHowToImport(); 

	public abstract List<ImportItem> getItemsToImport();

	public interface CallbacksRefresh {
		void onRefresh();
	}
	
	/**
	 * LoadPreferences runs from this constructor, so a subclass's getHowToImport executes before
	 * that subclass's own field initializers and constructor body.
	 */
	public ImportPreferenceBase(PreferenceFragment fragment) {
		super(fragment);
		
		LoadPreferences();
	}

	public ImportPreferenceBase(PreferenceActivity activity) {
		super(activity);
		
		LoadPreferences();
	}
	
	/**
	 * Variant used by ConfirmImport: when no sheet matches, it sets rowsCount on every candidate
	 * instead of showing the empty-titles toast.
	 */
	private static boolean CheckReadyToImport(Activity context, List<ImportItem> itemsDialog, StorageFile file, List<ImportItem> itemsToImport, OnClickImportListener listener) {
		return CheckReadyToImport(context, itemsDialog, file, itemsToImport, listener, false);
	}

	/**
	 * Returns true only when the multi-choice dialog was shown. It returns false after an
	 * unreadable workbook, no matching items or an exception, and ConfirmImport then offers a
	 * manual choice. StorageFile.isFileType recognises PDF and JWPUB files, which offer the items
	 * of that type; any other file is read as a workbook.
	 */
	public static boolean CheckReadyToImport(Activity context, List<ImportItem> itemsDialog, StorageFile file, List<ImportItem> itemsToImport, OnClickImportListener listener, boolean showEmptyErrorMessage) {
		try {
			int rowsCount = 0;
			
			if (file.isFileType(context, 8)) {
				for (ImportItem importItem : itemsToImport) {
					if (importItem.type == ImportItem.Type.PDF)
						itemsDialog.add(importItem);
				}
			} else if (file.isFileType(context, 512)) {
				for (ImportItem importItem : itemsToImport) {
					if (importItem.type == ImportItem.Type.JWPUB)
						itemsDialog.add(importItem);
				}
			} else {
				Workbook wb = new Workbook();
				List<Worksheet> worksheets = wb.sheets;

				if (!file.readWorkbook(context, wb))
					return false;
				
				// Each worksheet adds at most one item, the first whose key matches the sheet
				// name; a matched item starts checked, with that sheet's id and row count.
				for (int i = 0; i < worksheets.size(); i++) {
					Worksheet worksheet;
					if (i < worksheets.size()) 
						worksheet = worksheets.get(i);
					else
						worksheet = null;
					
					final List<Row> rows = worksheet.rows; 
					// Overwritten for each sheet, so after the loop it holds the last sheet's
					// count, which the no-match branch below copies into every item.
					rowsCount = rows.size();		
					
					for (ImportItem importItem : itemsToImport) {
						if (StringUtils.isSame(importItem.key, worksheet.sheetName)) {
							importItem.sheetId = worksheet.sheetId; // ID del foglio
							importItem.isChecked = true;
							importItem.rowsCount = rowsCount;
							itemsDialog.add(importItem);
							break;
						}
					}
				}
			}

			// A single offered item, such as a lone PDF item, is checked even when nothing checked
			// it before, so pressing OK imports it.
			if (itemsDialog.size() == 1)
				itemsDialog.get(0).isChecked = true;

			if (itemsDialog.size() > 0) {
				// Snapshot of the starting states for the dialog. Later toggles go straight into
				// each item through the lambda, and the import reads the items, not this array.
				boolean checked[] = new boolean[itemsDialog.size()];
				for (int i = 0; i < itemsDialog.size(); i++)
					checked[i] = itemsDialog.get(i).isChecked;

				new AlertDialog.Builder(context)
					.setIcon(CommonUtils.getTintedIcon(context, R.drawable.warning))
					.setTitle(StringUtils.formatText(context, context.getString(R.string.import_filter_title), "\n" + file.getDisplayName(context)))
					.setMultiChoiceItems(getCharSequence(context, itemsDialog), checked, (dialog1, which, bvalue) -> itemsDialog.get(which).isChecked = bvalue)
					.setPositiveButton(android.R.string.ok, new ImportDialogClickListener(context, itemsDialog, file, listener, 0))
					.setNegativeButton(android.R.string.cancel, null)
					.setCancelable(false)
					.show();

				return true;
			}
			else {
				if (showEmptyErrorMessage) {
					AppUtils.showLongToastRes(context, R.string.error_InvalidTitles);
				} else {
					// With nothing matched, every candidate gets the last sheet's row count. That
					// is 0 for PDF, JWPUB or an empty workbook, and a manually chosen item still
					// sizes the progress bar with it.
					Iterator<ImportItem> it = itemsToImport.iterator();
					while(it.hasNext())
						it.next().rowsCount = rowsCount;
				}
			}
		} catch (Exception e) {
			AppUtils.showActivityError(e, context);
		}
		
		return false;
	}

	/**
	 * Shows the progress dialog on the calling thread, which must be the UI thread, then runs the
	 * import on a new thread so the UI stays responsive.
	 */
	public static void ConfirmDialogImport(final Activity context, final List<ImportItem> itemsDialog, final StorageFile file, final OnClickImportListener listener) {

		final ProgressImport progress = new ProgressImport(context, itemsDialog);
		
		Thread thread = new Thread(GetRunnableImport(context, itemsDialog, file, listener, progress));
		thread.start();
	}

	private static Runnable GetRunnableImport(final Activity context, final List<ImportItem> itemsDialog, final StorageFile file, final OnClickImportListener listener, final ProgressImport progress) {
		return () -> {

			try {

				// Checked items are imported one after another in dialog order, and the bar is
				// retitled before each listener call. An exception stops the remaining items.
				for(ImportItem item:itemsDialog) {
					if (item.isChecked) {
						progress.UpdateTitle(item.resTitle);
						listener.onClick(file, item.index, item.sheetId, progress);
					}
				}

				// Loader refresh has to run on the UI thread, so it is posted with runOnUiThread
				// from the worker.
				if (context instanceof RestoreListener) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((MainActivity) context).refreshAllLoaders();
						}
					});
				}

			} catch (Exception e) {
				AppUtils.showActivityError(e, context);
			} finally {
				// In finally so the dialog is dismissed and the results are reported even after an
				// exception.
				progress.CloseProgressBar();
			}
		};
	}

	/**
	 * size must be the value stored under Key_itemsDialogSize; items are appended to the given
	 * list in their saved order.
	 */
	public static void RestoreInstanceState(Bundle savedInstanceState, int size, List<ImportItem> itemsDialog) {
		for (int i = 0; i < size; i++)
			itemsDialog.add(new ImportItem(savedInstanceState, i));
	}

	/**
	 * Nothing is written for a null list, so a later restore finds size 0 and leaves itemsDialog
	 * untouched.
	 */
	public static void SaveInstanceState(Bundle outState, List<ImportItem> itemsDialog) {
		if (itemsDialog != null) {
			outState.putInt(Key_itemsDialogSize, itemsDialog.size());
			int i = 0;
			for (ImportItem importItem : itemsDialog) {
				importItem.saveInstanceState(outState, i++);
			}
		}
	}

	/**
	 * The position comes from a chooser built from getItemsToImport, so getHowToImport must list
	 * its entries in the same order and with at least as many entries.
	 */
	private void ShowHowImport(int position) {
		iStringBuilder item = getHowToImport().get(position);
		if (item.isPdf || item.isJWPUB) 
			ShowHowImportFilePDF(item.toString());
		else
			ShowHowImportFileExcel(item.toString());
	}

	private void ShowHowImportFile(StringBuilder message) {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.title_menu_import_Excel)
		.setIcon(CommonUtils.getTintedIcon(mContext, R.drawable.file_excel))
		.setMessage(message.toString())
		.setPositiveButton(android.R.string.ok, null)
		.setCancelable(true)
		.show();
		
	}

	/**
	 * Builds the numbered spreadsheet instructions, with the item's column description inserted
	 * after step 2.
	 */
	private void ShowHowImportFileExcel(String settings) {
		StringBuilder message = new StringBuilder();
		ListModeMapper.appendResource(mContext, R.string.import_excel_item1, message, "\n\n1- ");
		message.append(StringUtils.formatResources(mContext, R.string.import_excel_item2, R.string.import_excel_xclick));
        message.append("\n\n2- ").append(mContext.getString(R.string.import_excel_item3));
		message.append("\n\n").append(settings);
        message.append("\n\n3- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item4, message, "\n\n4- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item5, message, "\n\n5- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item6, message, "\n\n6- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item7, message, "\n\n7- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_click, message, "\n\n8- ");
        message.append(mContext.getString(R.string.import_excel_item8));
        
		ShowHowImportFile(message);
	}
	
	/**
	 * PDF and JWPUB instructions start with the item's own text and use fewer numbered steps than
	 * the spreadsheet version.
	 */
	private void ShowHowImportFilePDF(String eSettings) {
		StringBuilder message = new StringBuilder();
		message.append(eSettings).append("\n\n");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item1, message, "\n\n1- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item5, message, "\n\n2- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item6, message, "\n\n3- ");
        ListModeMapper.appendResource(mContext, R.string.import_excel_item7, message, "\n\n4- ");
        message.append(mContext.getString(R.string.import_excel_click));
        
		ShowHowImportFile(message);
	}

	private CharSequence[] getCharSequence(List<ImportItem> items) {
		return getCharSequence(mContext, items);
	}
	
	/**
	 * Labels come out in the same order as items, so a dialog position maps straight back to the
	 * list index.
	 */
	private static CharSequence[] getCharSequence(Context mContext, List<ImportItem> items) {
		CharSequence[] sourceArray = new CharSequence[items.size()]; 

		int i = 0;
		for(ImportItem item:items)
			sourceArray[i++] = mContext.getText(item.resTitle);

		return sourceArray;
	}
	
	/**
	 * The how-to dialog's button (StoreLinkClickListener case 0).
	 */
	public static void onHowToDialogClick(ImportPreferenceBase target, DialogInterface dialog, int which) {
		target.handleHowToImportSelected(dialog, which);
	}

	/**
	 * getCheckedItemPosition returns -1 when nothing is selected; the how-to chooser preselects
	 * entry 0, so a position is normally present.
	 */
	private void handleHowToImportSelected(DialogInterface dialog, int which) {
		ListView lv = ((AlertDialog)dialog).getListView();
		int position = lv.getCheckedItemPosition();
		ShowHowImport(position);
	}
	
	/**
	 * The sum of the filters also works as a bit mask for FileListActivity, because each value is
	 * a distinct power of two: XLSX plus PDF gives 72.
	 */
	private boolean handleImportClick(Preference preference) {
		// 64 = XLSX, 8 = PDF, 512 = JWPUB
		List<Integer> filters = new ArrayList<>();
		filters.add(64);
		if (hasPdf)
			filters.add(8);
		if (hasJWPUB)
			filters.add(512);
		int[] filtersArray = new int[filters.size()];
		for (int i = 0; i < filters.size(); i++)
			filtersArray[i] = filters.get(i);
		Intent intent;
		// From KitKat on, the system content picker is used; older versions fall back to the app's
		// own file list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = AppUtils.createFilePickIntent(Intent.ACTION_GET_CONTENT, filtersArray);
		} else {
			intent = new Intent(mContext, FileListActivity.class);
			int filtersTypes = 0;
			for (int i : filtersArray)
				filtersTypes += i;
			intent.putExtra("FilterTypeFile", filtersTypes);
		}

		try {
			startActivityForResult(intent, RESULT_GETFILE);
		} catch (Exception e) {
			AppUtils.showActivityError(e, mActivity);
		}

		return true;
	}
	
	/**
	 * With one item, its help opens directly; otherwise a single-choice list, preselected on the
	 * first entry, asks which item to explain.
	 */
	private boolean handleHowToPreferenceClick(Preference preference) {
		final List<ImportItem> items = getItemsToImport();
		if (items.size() == 1) {
			ShowHowImport(0);
		} else {
			new AlertDialog.Builder(mActivity)
			.setTitle(R.string.title_menu_import_Excel)
			.setIcon(CommonUtils.getTintedIcon(mActivity, R.drawable.file_excel))
			.setSingleChoiceItems(getCharSequence(items), 0, null)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> handleHowToImportSelected(dialog, which))
			.setCancelable(true)
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		}
		return true;
	}

	/**
	 * Each how-to entry can set at most one flag per pass, and each flag is set only once, so the
	 * summary names each extra type once. Entries marked PDF, PDF and JWPUB append ", PDF" and
	 * then ", JWPUB".
	 */
	public void LoadPreferences() {
		PreferenceScreen preferenceImport = (PreferenceScreen) findPreference("prefImportTables");
		
		StringBuilder eSettings = new StringBuilder("XSLX");
		for (iStringBuilder item:getHowToImport()) {
			if (!hasPdf && item.isPdf) {
				eSettings.append(", PDF");
				hasPdf = true;
			} else if (!hasJWPUB && item.isJWPUB) {
				eSettings.append(", JWPUB");
				hasJWPUB = true;
			}
		}
		
		preferenceImport.setSummary(mContext.getString(R.string.settings_Import_desc, eSettings));
		preferenceImport.setOnPreferenceClickListener(new ImportPreferenceClickListener(this, 0));
		PreferenceScreen preferenceHow = (PreferenceScreen) findPreference("prefImportHowTo");
		preferenceHow.setOnPreferenceClickListener(new ImportPreferenceClickListener(this, 1));
	}

	/**
	 * Falls back to a manual single-choice list of every candidate when CheckReadyToImport found
	 * no match or failed; the list starts with nothing selected.
	 */
	private void ConfirmImport(StorageFile file) {
		List<ImportItem> itemsToImport = getItemsToImport();
		OnClickImportListener listener = GetImportListener();

		if (!CheckReadyToImport(mActivity, itemsDialog, file, itemsToImport, listener)) {
			new AlertDialog.Builder(mContext)
				.setIcon(CommonUtils.getTintedIcon(mContext, R.drawable.warning))
				.setTitle(StringUtils.formatResource(R.string.import_filter_title, "\n" + file.getDisplayName(mContext), mContext))
				.setSingleChoiceItems(getCharSequence(itemsToImport), -1, null)
				.setPositiveButton(android.R.string.ok, new ImportDialogClickListener(this, itemsToImport, file, listener, 1))
				.setNegativeButton(android.R.string.cancel, null)
				.setCancelable(true)
				.show();
		}
	}

	static void onPermissionDialogConfirmed(Activity context, List<ImportItem> itemsDialog, StorageFile file,
			OnClickImportListener listener, DialogInterface dialog, int which) {
		ConfirmDialogImportCheckPermission(context, itemsDialog, file, listener);
	}

	static void onSheetChosen(ImportPreferenceBase base, List<ImportItem> itemsDialog, StorageFile file,
			OnClickImportListener listener, DialogInterface dialog, int which) {
		base.handleSheetChosen(itemsDialog, file, listener, dialog, which);
	}

	static boolean onImportPreferenceClick(ImportPreferenceBase base, Preference preference) {
		return base.handleImportClick(preference);
	}

	static boolean onHowToPreferenceClick(ImportPreferenceBase base, Preference preference) {
		return base.handleHowToPreferenceClick(preference);
	}

	/**
	 * Rejects a missing selection (-1) or a position out of range. The chosen item is forced to
	 * sheet 1 and checked, then added to the field list, and that list is what the permission
	 * check and import use.
	 */
	private void handleSheetChosen(List<ImportItem> itemsDialog, StorageFile file, final OnClickImportListener onClickListener, DialogInterface dialog, int which) {
		ListView lv = ((AlertDialog)dialog).getListView();
		int position = lv.getCheckedItemPosition();
		if ((position >= 0) && (position < itemsDialog.size())) {
			ImportItem importItem = itemsDialog.get(position);
			importItem.sheetId = 1;
			importItem.isChecked = true;

			this.itemsDialog.add(importItem);
			ConfirmDialogImportCheckPermission(mActivity, this.itemsDialog, file, onClickListener);
		}
	}

	/**
	 * One permission check covers all items, so the loop stops at the first checked item that
	 * needs contacts. If the permission is missing, nothing is imported here; a later grant
	 * reported with PERMISSION_READ_CONTACT reaches onRequestPermissionsResult, which starts the
	 * import from the stored fields.
	 */
	private static void ConfirmDialogImportCheckPermission(Activity context, List<ImportItem> itemsDialog, StorageFile file, final OnClickImportListener listener) {
		for(ImportItem item: itemsDialog) {
			if (item.isChecked && item.checkContactPermission) {
				if (!CommonUtils.checkPermission(PERMISSION_READ_CONTACT, context, "android.permission.READ_CONTACTS"))
					return;
				break;
			}
		}
		ConfirmDialogImport(context, itemsDialog, file, listener);
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picked file starts with an empty itemsDialog, so choices made for a previous file
		// do not carry over.
		if (resultCode == Activity.RESULT_OK && requestCode == RESULT_GETFILE) {
			try {
				fileResult = AppUtils.getFileResult(data);
				itemsDialog = new ArrayList<>();
				ConfirmImport(fileResult);
			} catch (Exception e) {
				AppUtils.showActivityError(e, mActivity);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Goes straight to ConfirmDialogImport, since the grant has just been reported.
		if (CommonUtils.isPermissionGranted(mActivity, requestCode, grantResults) && requestCode == PERMISSION_READ_CONTACT) {
			ConfirmDialogImport(mActivity, itemsDialog, fileResult, GetImportListener());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The file is always rebuilt from the Bundle; items are restored only when a positive
		// count was saved.
		fileResult = new StorageFile(savedInstanceState);
		int size = savedInstanceState.getInt(Key_itemsDialogSize, 0);
		if (size > 0) {
			RestoreInstanceState(savedInstanceState, size, itemsDialog = new ArrayList<>());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A content URI is stored in preference to a plain path.
		if (fileResult != null) {
			Uri uri = fileResult.uri;
			if (uri != null)
				outState.putString("PickUri", uri.toString());
			else
				outState.putString("PickFile", fileResult.path);
		}
		SaveInstanceState(outState, itemsDialog);
	}

	/**
	 * Accepts exactly eight digits read as year, month and day, with year 1900 to 2199, month 1 to
	 * 12 and day 1 to 31. The day is not checked against the length of the month.
	 */
	private static boolean IsFormatYYYYDDMM(String text) {
		if (StringUtils.isNumeric(text)) {
			if (text.length() == 8) {
				int year = Integer.parseInt(text.substring(0, 4));
				int month = Integer.parseInt(text.substring(4, 6));
				int day = Integer.parseInt(text.substring(6));

				if (year < 1900 || year > 2199)
					return false; 

				if (month < 1 || month > 12)
					return false; 

				if (day < 1 || day > 31)
					return false; 

				return true;
			}
		}
		return false; 
	}

	private static DateValue getValueDate(String daString) {
		int year = Integer.parseInt(daString.substring(0, 4));
		int month = Integer.parseInt(daString.substring(4, 6));
		int day = Integer.parseInt(daString.substring(6));
		// DateValue takes a zero-based month, as the 11 for December below shows, hence month - 1.
		return new DateValue(year, month - 1, day);
	}

	/**
	 * Returns an empty DateValue for a null row, a missing cell, a zero number or a zero date.
	 */
	public static DateValue getValueDate(Context mContext, Row row, int column) {
		// Sulla base della riga e del tipo selezionato, carico il valore corretto
		if (row != null) {
			Cell cell = row.getCell(column);
			
			// A missing cell is treated as type 4, which carries no value and yields the empty
			// date.
			int cellType = (cell != null) ? cell.type : 4; 
			switch (EnumCodes.ordinal(cellType)) {
				case 3: {
					// Valore numerico: data nel formato yyyyMMdd oppure giorni dal 30/12/1899
					int days = row.getInt(column, 0);
					// A non-zero integer is first tested as eight yyyyMMdd digits; any other value
					// counts as days from the base date, so 45 gives the base plus 45 days.
					if (days != 0) {
						String daString = String.valueOf(days);
						if (IsFormatYYYYDDMM(daString))
							return getValueDate(daString);
						DateValue date = new DateValue(1899, 11 /* dicembre */, 30);
						date.addDays(days);
						return date;
					}
					break;
				}
				case 4:
					break;
				case 5:
					if (row.getDate(column).getTime() != 0) 
						return new DateValue(row.getDate(column));
					break;
				default:
					{
						// Text cells get the same eight-digit check first; otherwise DateValue
						// parses the text using the context.
						String daString = row.getString(column);

						if (IsFormatYYYYDDMM(daString))
							return getValueDate(daString);
						return new DateValue(mContext, daString);
					}
			} 
		}
		
		return new DateValue();
	}
	
	/**
	 * Returns "HH:mm", or null when the row or cell is missing, the value is zero or it cannot be
	 * read; seconds are dropped and signs removed.
	 */
	public static String getValueTime(Row row, int column) {
		if (row != null) {
			Cell cell = row.getCell(column);

			int cellType = (cell != null) ? cell.type : 4; 
			switch (EnumCodes.ordinal(cellType)) {
				case 3: {
					// Valore numerico: frazione di giorno
					Cell numericCell = row.getCell(column);
					// The inner switch turns whatever the cell holds into a day fraction: text
					// kinds are parsed as numbers, numbers are used as they are, and booleans give
					// 1 or 0.
					double valueDouble = 0.0;
					if (numericCell != null && numericCell.value != null) {
						String value = null;
						switch (EnumCodes.ordinal(numericCell.type)) {
							case 0:
								value = (String) numericCell.value;
								break;
							case 1:
								value = CursorRowBinder.findText(row.sheet.workbook.sharedStringTable, (Integer) numericCell.value);
								break;
							case 2:
								value = InlineString.getText(((InlineString) numericCell.value).content);
								break;
							case 3: {
								Object number = numericCell.value;
								if (number instanceof Integer)
									valueDouble = (Integer) number;
								else
									valueDouble = (Double) number;
								break;
							}
							case 4:
								valueDouble = (Boolean) numericCell.value ? 1.0 : 0.0;
								break;
							case 5:
								valueDouble = ((Date) numericCell.value).getTime();
								break;
							default:
								break;
						}
						if (value != null) {
							try {
								// Text that cannot be parsed falls back to 0, which leads to null
								// below.
								valueDouble = Float.parseFloat(value);
							} catch (Throwable ex) {
								valueDouble = 0; // Ignoro l'errore
							}
						}
					}

					if (valueDouble != 0) {
						// Day fraction to whole minutes, truncated: 0.5 gives 720 minutes, so
						// "12:00", and 0.75 gives "18:00".
						int totalMinutes = (int)((valueDouble * 24) * 60);
						int hour = totalMinutes / 60;
						int minute = totalMinutes % 60;

						return String.format("%02d", Math.abs(hour)) + ":" + String.format("%02d", Math.abs(minute));
					}
					break;
				}
				case 4:
					break;
				case 5: {
					Date value = row.getDate(column);
					if (value.getTime() == 0) 
						break;
		
					// Only the hour and minute of the date are used; a zero timestamp counts as no
					// value.
					int totalMinutes = value.getHours() * 60 + value.getMinutes();
					int hour = totalMinutes / 60;
					int minute = totalMinutes % 60;
		
					return String.format("%02d", Math.abs(hour)) + ":" + String.format("%02d", Math.abs(minute));
				}
				default: {
					String value = row.getString(column);
					int hour;
					int minute;
					int second;
					if (!StringUtils.isNullOrEmpty(value)) {
						String[] parts = value.split(":");
						// Five characters without a colon are read at fixed positions, so "09.30"
						// gives hour 09 and minute 30. Otherwise the colon-separated parts are
						// used, so "9:05:10" gives 09:05.
						if (parts.length == 1 && value.length() == 5) {
							hour = CommonUtils.parseInt(0, value.substring(0, 2));
							minute = CommonUtils.parseInt(0, value.substring(3, 5));
							second = 0;
						} else {
							hour = CommonUtils.parseInt(0, parts[0]);
							minute = parts.length > 1 ? CommonUtils.parseInt(0, parts[1]) : 0;
							second = parts.length > 2 ? CommonUtils.parseInt(0, parts[2]) : 0;
						}
					} else {
						hour = 0;
						minute = 0;
						second = 0;
					}

					// Seconds matter only for this zero test: "00:00:30" is not zero and returns
					// "00:00", while "00:00" returns null.
					if (!(hour == 0 && minute == 0 && second == 0))
						return String.format("%02d", Math.abs(hour)) + ":" + String.format("%02d", Math.abs(minute));
					break;
				}
			} // switch
		} 

		return null;
	}

	public static void callImport(final Activity activity, String packageName) {
		callImport(activity, null, packageName);
	}

	/**
	 * Sends an ordered broadcast to the AlarmReceiver class of packageName. The receiver passed
	 * here runs last and reads whatever result data the earlier receivers set, treating it as a
	 * content URI of a database to import.
	 */
	public static void callImport(final Activity activity, PreferenceFragment fragment, String packageName) {
		String receiverName = packageName + ".AlarmReceiver";

		Intent broadCastIntent = new Intent();
		broadCastIntent.setClassName(packageName, receiverName);
		broadCastIntent.setAction("com.service.import");
		// Replaces a still-pending copy of the same broadcast instead of queueing another one.
		broadCastIntent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);

		// Tells the receiving package which package is asking.
		broadCastIntent.putExtra("fromPackage", activity.getPackageName());
		activity.sendOrderedBroadcast(broadCastIntent, null, new BroadcastReceiver() {

			@Override
			public void onReceive(Context context2, Intent intent) {
				InputStream stream = null;
				try {
					String uriImport = getResultData();
					// The initial result data is null, so an empty result means no receiver
					// supplied a file.
					if (StringUtils.isNullOrEmpty(uriImport)) {
						AppUtils.showShortToastRes(activity, R.string.error_file_not_available);
					} else {
						RestoreListener databaseHost = activity instanceof RestoreListener ? (RestoreListener) activity : null;
						final Uri uri = Uri.parse(uriImport);
						if (uri != null) {
							try {
								stream = activity.getContentResolver().openInputStream(uri);
								// The stream is closed in finally whether or not the import
								// succeeds.
								BaseDatabase.importDatabase(activity, databaseHost, stream);
							} catch (Exception e) {
								AppUtils.showActivityError(e, activity);
							} finally {
								AppUtils.closeStream(stream);
							}
						}
						
						// The package-targeted revokeUriPermission overload exists only from
						// Android O, hence the version check.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							activity.revokeUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION); 
					}
				} catch (Exception e) {
					AppUtils.handleException(e, context2);
				}
			}
		}, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * The email is tried first, then the phone numbers in the given order, and the first one that
	 * resolves wins. Null or empty inputs are skipped, and null is returned when none match.
	 */
	public static String getContactUri(Context context, String email, String... numbers) {
		String contactUri = null;
		
		if (!StringUtils.isNullOrEmpty(email))
			contactUri = getContactUriFromEmail(email, context);
		if (contactUri == null) {
			for (String mobileNumber : numbers) {
				if (!StringUtils.isNullOrEmpty(mobileNumber)) {
					contactUri = getContactUriFromPhone(mobileNumber, context);
					if (contactUri != null)
						break;
				}
			}
		}

		return contactUri;
	}

	/**
	 * Builds a lookup URI from the first row's LOOKUP_KEY with its _ID appended. Returns null when
	 * no row matches or the query throws, and closes the cursor when one was opened.
	 */
	private static String getContactUri(Uri uri, Context context) {
		String contactUri = null;
		String contactId = null;

		Cursor contactCursor = null;
		
		try {
			// querying contact data store
			String[] projection = { ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts._ID };
			contactCursor = context.getContentResolver().query(uri, projection, null, null, null);
		
			if (contactCursor.moveToFirst()) {
				String lookupKey = contactCursor.getString(0);
				contactId = contactCursor.getInt(1) + "";
				Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				contactUri = ContentUris.withAppendedId(lookupUri, Integer.parseInt(contactId)).toString();
				return contactUri;
			}
		} catch (Exception e) {
			AppUtils.handleException(e, context);  
		} finally {
			if (contactCursor != null)
				contactCursor.close();
		}
		
		return null;
	}

	public static String getContactUriFromPhone(String filter, Context context) {
		// Uri.encode keeps characters such as spaces or + from breaking the filter path segment.
		Uri uriDetails = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(filter));
		return getContactUri(uriDetails, context);
	}

	public static String getContactUriFromEmail(String filter, Context context) {
		Uri uriDetails = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(filter));
		return getContactUri(uriDetails, context);
	}
	
	/**
	 * Returns null when the contact URI is empty or the contact has no thumbnail.
	 */
	public static String getPhotoUri(Context context, String contactUri) {
		if (!StringUtils.isNullOrEmpty(contactUri)) {
			Uri uri = ButtonContact.queryThumbnailUri(context, Uri.parse(contactUri));
			if (uri != null)
				return uri.toString();
		}
		
		return null;
	}
	
	/**
	 * Dots and hyphens become spaces and the ends are trimmed, so "333.123-45" gives "333 123 45".
	 * A value made only of those characters and spaces becomes null, and null or empty input is
	 * returned unchanged.
	 */
	public static String getPhoneNumber(String aPhoneNumber) {
		if (!StringUtils.isNullOrEmpty(aPhoneNumber)) {
			aPhoneNumber = aPhoneNumber.replace(".", " ").replace("-", " ").trim();
			if (aPhoneNumber.equals("")) aPhoneNumber = null;
		}
		
		return aPhoneNumber;
	}
}
