/*
 * Binds the general settings screen to the default SharedPreferences. LoadPreferences runs from
 * both constructors, looks up each preference by key, sets its summary from the stored value and
 * attaches listeners that open menus or dialogs and write the results back. Static getters read
 * the same keys from any Context: distance unit, circuit overseer, reminder message, and the
 * second attendance and Bible study toggles and titles. The publisher-groups entry opens a cursor
 * picker whose callbacks edit the publishers_groups table and then reopen the picker. A publisher
 * multi-selection launched from that picker returns through onActivityResult with request code
 * 1016.
 */
package com.service.secretary.preferences;

import app.attendance.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import common.AppUtils;
import app.compat.SecretaryUtils;
import app.model.GroupListCallback;
import app.model.OkClickListener;
import app.report.AttendanceDatabase;

import com.service.common.preferences.PreferenceBase;
import com.service.common.preferences.SimpleMenuPreference;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;
import error.ErrorUtils;

@SuppressWarnings("deprecation")
public class GeneralPreference extends PreferenceBase {
	
	/**
	 * Item ids for the distance popup menu. The same ints are stored under prefDistance, so
	 * changing them reinterprets values already saved.
	 */
	public static final int DONT_USE_ID = 0;
	public static final int USE_MILES_ID = 1;
	public static final int USE_KM_ID = 2;

	/**
	 * Keys into the default SharedPreferences. The static getters below read these same keys, so
	 * renaming one orphans stored values.
	 */
	private static final String KEY_prefDistance = "prefDistance";
	private static final String KEY_prefCircuitOverseerName = "CircuitOverseerName";
	private static final String KEY_prefCircuitOverseerContact = "CircuitOverseerContact";
	private static final String KEY_prefMessageRemind = "prefMessageRemind";
	private static final String KEY_prefAttendance2 = "prefAttendance2";
	private static final String KEY_prefAttendance2Title = "prefAttendance2Title";
	private static final String KEY_prefBibleStudy2 = "prefBibleStudy2"; 
	private static final String KEY_prefBibleStudy2Title = "prefBibleStudy2Title";
	
	private PreferenceScreen prefConfCircuitOverseer;
	private PreferenceScreen prefMessageRemind;
	private CheckBoxPreference prefAttendance2;
	private CheckBoxPreference prefBibleStudy2;
	private SimpleMenuPreference prefDistance;
	
	public GeneralPreference(PreferenceActivity activ) {
		super(activ);
		LoadPreferences();
	}

	public GeneralPreference(PreferenceFragment frag) {
		super(frag);
		LoadPreferences();
	}
	
	/**
	 * Each findPreference result is cast and used at once, so the screen must declare every key
	 * here with the matching preference type, or loading fails with ClassCastException or
	 * NullPointerException.
	 */
	private void LoadPreferences() {
		
		CheckBoxPreference prefConfLastNameFirst = (CheckBoxPreference) findPreference("prefConfLastNameFirst");
		prefConfLastNameFirst.setOnPreferenceChangeListener(getPrefBackupChangeListener());
		
		prefDistance = (SimpleMenuPreference) findPreference(KEY_prefDistance);
		// The summary comes from the stored int before any click, so a saved 2 shows the km label
		// as soon as the screen opens.
		setDistanceSummary(getPrefDistance(mContext));
		prefDistance.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The three items carry the constants above as ids, which is how onMenuItemClick
				// maps a choice back to a stored value.
				Menu menu = getDistancePreference(GeneralPreference.this).getSimpleMenu();
				menu.add(0, DONT_USE_ID, 0, R.string.no_apply);
				menu.add(0, USE_MILES_ID, 0, R.string.miles);
				menu.add(0, USE_KM_ID, 0, R.string.km);
				getDistancePreference(GeneralPreference.this).setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The item id becomes the stored value. Choosing miles gives 1, which
						// switches the summary to the miles label and saves 1 under prefDistance.
						int newValue = item.getItemId();
						updateDistanceSummary(GeneralPreference.this, newValue);
						storePrefDistance(GeneralPreference.this, newValue);
						return true;
					}
				});
				
				getDistancePreference(GeneralPreference.this).showSimpleMenu();

				return true;
			}
		});

		PreferenceScreen prefConfPublisherGroups = (PreferenceScreen) findPreference("prefConfPublisherGroups");
		prefConfPublisherGroups.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						OpenListGroupsService(mActivity);

						return true;
					}
				});
		
		prefConfCircuitOverseer = (PreferenceScreen) findPreference("prefConfCircuitOverseer");
		SetSummaryCircuitOverseer();
		prefConfCircuitOverseer.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				openCircuitOverseerDialog(GeneralPreference.this);
				
				return true;
			}
		});
		
		prefMessageRemind = (PreferenceScreen) findPreference(KEY_prefMessageRemind);
		SetSummaryMessageRemind();
		prefMessageRemind.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The dialog opens pre-filled with the saved reminder, or with the resource
				// default when none has been saved yet.
				String currentTxt = GetMessageRemind(mContext);
				Context ctx = mActivity;
				OkClickListener callback = new OkClickListener() {
					
					@Override
					public void onOkClicked(int which, String result) {
						// Summary and stored value change together in saveMessageRemind, and only
						// when the user confirms.
						storeMessageRemind(GeneralPreference.this, result);
					}
				};
				
				// Flags request multi-line long-message text input, so the reminder can span
				// several lines.
				AppUtils.showTextInputDialog(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE |
						InputType.TYPE_TEXT_FLAG_MULTI_LINE, currentTxt,
						ctx.getString(R.string.message_remind), ctx.getString(R.string.remind), ctx, callback);
				
				return true;
			}
		});
		
		prefBibleStudy2 = (CheckBoxPreference) findPreference(KEY_prefBibleStudy2);
		setSummaryBibleStudy2();
		prefBibleStudy2.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// Turning the option on is intercepted to ask for a title first. Turning it off
				// skips the dialog and goes straight to the backup notification.
				if (newValue.equals(Boolean.TRUE)) {
					String currentTxt = readBibleStudy2Title(GeneralPreference.this);
					Context ctx = mActivity;
					OkClickListener callback = new OkClickListener() {
						
						@Override
						public void onOkClicked(int which, String result) {
							// Only on OK are the title saved, the box checked in code and its
							// on-summary refreshed. setChecked also persists true under the
							// checkbox key. Cancelling leaves the option off.
							saveSettings(KEY_prefBibleStudy2Title, result);
							getBibleStudy2Preference(GeneralPreference.this).setChecked(true);
							updateBibleStudy2Summary(GeneralPreference.this, result);
						}
					};
					
					AppUtils.showTextInputDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
							currentTxt,
							ctx.getString(R.string.name), ctx.getString(R.string.bible_study_title_def),
							ctx, callback);				
					
					// Returning false rejects the change from the tap, so the checkbox stays
					// unchecked until the OK callback checks it.
					return false;
				}
				
				// Reached only when unchecking: the change is accepted and the backup manager is
				// told data changed.
				backupManagerDataChanged();				
				
				return true;
			}
		});		
		
		prefAttendance2 = (CheckBoxPreference) findPreference(KEY_prefAttendance2);
		setSummaryAttendance2();
		prefAttendance2.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// Uses the same title-first flow as the Bible study option, with the attendance
				// title key and strings.
				if (newValue.equals(Boolean.TRUE)) {
					String currentTxt = readAttendance2Title(GeneralPreference.this);
					Context ctx = mActivity;
					OkClickListener callback = new OkClickListener() {
						
						@Override
						public void onOkClicked(int which, String result) {
							saveSettings(KEY_prefAttendance2Title, result);
							getAttendance2Preference(GeneralPreference.this).setChecked(true);
							updateAttendance2Summary(GeneralPreference.this, result);
						}
					};
					
					AppUtils.showTextInputDialog(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
							currentTxt,
							ctx.getString(R.string.attendance_2_mason_title), ctx.getString(R.string.attendance_2_mason_title_def),
							ctx, callback);				
					
					return false;
				}
				
				backupManagerDataChanged();				
				
				return true;
			}
		});
	}

	/**
	 * These static accessors let the anonymous listeners, and other code, reach the private fields
	 * and methods of a given instance.
	 */
	public static CheckBoxPreference getBibleStudy2Preference(GeneralPreference ident) {
		return ident.prefBibleStudy2;
	}
	
	public static String readBibleStudy2Title(GeneralPreference ident) {
		return ident.getBibleStudy2TitlePref();
	}
	
	public static void updateBibleStudy2Summary(GeneralPreference ident, String result) {
		ident.setSummaryBibleStudy2(result);
	}	
	
	public static CheckBoxPreference getAttendance2Preference(GeneralPreference ident) {
		return ident.prefAttendance2;
	}
	
	public static String readAttendance2Title(GeneralPreference ident) {
		return ident.getAttendance2TitlePref();
	}
	
	public static void updateAttendance2Summary(GeneralPreference ident, String result) {
		ident.setSummaryAttendance2(result);
	}
	
	public static PreferenceScreen getCircuitOverseerPreference(GeneralPreference ident) {
		return ident.prefConfCircuitOverseer;
	}
	
	public static SimpleMenuPreference getDistancePreference(GeneralPreference ident) {
		return ident.prefDistance;
	}
	
	public static int getPrefDistance(Context cxt) {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(cxt);
		
		return getPrefDistance(inst);
	}
	
	public static int getPrefDistance(SharedPreferences inst) {
		// With nothing saved this yields 0, the DONT_USE_ID value.
		int result = inst.getInt(KEY_prefDistance, 0);
		
		return result;
	}	
	
	public static int getPrefDistanceTitle(Context cxt) {
		int result = getPrefDistance(cxt);
		
		return getPrefDistanceTitle(result);
	}
	
	/**
	 * Only miles maps to the miles label. Ids 0 and 2, and any unknown id, all yield the km label.
	 */
	public static int getPrefDistanceTitle(int id) {
		switch (id) {
		case USE_MILES_ID:
			return R.string.distance_miles;
		default:
			return R.string.distance_km;
		}
	}
	
	public static void storeMessageRemind(GeneralPreference ident, String msg) {
		ident.saveMessageRemind(msg);
	}
	
	public static void openCircuitOverseerDialog(GeneralPreference ident) {
		ident.OpenDialogCircuitOverseer();
	}
	
	public static void updateDistanceSummary(GeneralPreference ident, int marca) {
		ident.setDistanceSummary(marca);
	}
	
	public static void storePrefDistance(GeneralPreference ident, int id) {
		ident.savePrefDistance(id);
	}
	
	/**
	 * Formats the two parts. If both are present, the contact follows the name in parentheses, so
	 * N and C yield "N (C)". If only one is present, that one is returned alone. If both are
	 * empty, contact itself is returned.
	 */
	private static String GetCircuitOverseer(String name, String contact) {
		String result = "";
		
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(contact)) {
			result = contact;
		} else {
			if (StringUtils.isEmpty(name)) {
				result = result.concat(contact);
			} else {
				if (StringUtils.isEmpty(contact)) {
					result = result.concat(name);
				} else {
					result = result.concat(name)
						.concat(" (")
						.concat(contact)
						.concat(")");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Both parts default to empty strings, so an unset overseer yields an empty string.
	 */
	public static String GetCircuitOverseer(Context mContext) {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(mContext);
		String name = inst.getString(KEY_prefCircuitOverseerName, "");
		String contact = inst.getString(KEY_prefCircuitOverseerContact, "");
		
		return GetCircuitOverseer(name, contact);
	}
	
	public static String GetMessageRemind(Context mContext) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Falls back to the message_remind_defaultValue resource when the key has never been
		// written.
		String result = preferences.getString(KEY_prefMessageRemind, mContext.getString(R.string.message_remind_defaultValue));
		
		return result;
	}
	
	public static String getAttendance2Title(Context cxt) {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(cxt);
		// This public reader falls back to the resource default title. The private
		// getAttendance2TitlePref below falls back to an empty string, and only the settings
		// summary uses it.
		String result = inst.getString(KEY_prefAttendance2Title, cxt.getString(R.string.attendance_2_mason_title_def));
		
		return result;
	}

	private String getAttendance2TitlePref() {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(mContext);
		String result = inst.getString(KEY_prefAttendance2Title, "");
		
		return result;
	}	
	
	public static boolean getAttendance2Enabled(Context cxt) {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(cxt);
		
		return getAttendance2Enabled(inst);
	}
	
	public static boolean getAttendance2Enabled(SharedPreferences inst) {
		// Stays false until a title is first confirmed, because enabling is committed only from
		// the dialog's OK.
		boolean result = inst.getBoolean(KEY_prefAttendance2, false);
		
		return result;
	}	
	
	public static boolean getBibleStudy2Enabled(Context cxt) {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(cxt);
		boolean result = getBibleStudy2Enabled(inst);
		
		return result;
	}
	
	public static boolean getBibleStudy2Enabled(SharedPreferences inst) {
		boolean result = inst.getBoolean(KEY_prefBibleStudy2, false);
		
		return result;
	}
	
	public static String getBibleStudy2Title(Context cxt) {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(cxt);
		// Like the attendance title, external readers get the resource default, while the summary
		// reader below gets an empty string.
		String result = inst.getString(KEY_prefBibleStudy2Title, cxt.getString(R.string.bible_study_title_def));
		
		return result;
	}

	private String getBibleStudy2TitlePref() {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(mContext);
		String result = inst.getString(KEY_prefBibleStudy2Title, "");
		
		return result;
	}
	
	private void savePrefDistance(int id) {
		saveSettings(KEY_prefDistance, id);
	}
	
	/**
	 * Ids outside 0 to 2 leave the current summary unchanged.
	 */
	private void setDistanceSummary(int id) {
		switch (id) {
		case USE_MILES_ID:
			prefDistance.setSummary(R.string.miles);
			break;
		case USE_KM_ID:
			prefDistance.setSummary(R.string.km);
			break;
		case DONT_USE_ID:
			prefDistance.setSummary(R.string.no_apply);
			break;
		}
	}	
	
	private void saveMessageRemind(String message) {
		// The summary is set before saving, so the row shows the new text at once.
		prefMessageRemind.setSummary(message);
		saveSettings(KEY_prefMessageRemind, message);
	}
	
	@Override
	public void close() {
		dispose();
	}
	
	@Override
	public void onActivityResult(int request, int result, Intent data) {

		// 1016 is the request code onSearchClick uses. The result goes to
		// SecretaryUtils.handleActivityResult, then the group picker is shown again, and any
		// exception is reported in the activity.
		if (result == Activity.RESULT_OK && request == 1016) {
			try {
				SecretaryUtils.handleActivityResult(request, mActivity, data);
				OpenListGroupsService(mActivity);
			} catch (Exception ex) {
				ErrorUtils.showActivityError(ex, mActivity);
			}
		}
	}
	
	/**
	 * Reads the stored name and contact, fills them into the publisher-record layout and writes
	 * both back only on OK. Because setCancelable(false) is set, back and outside touches do not
	 * close the dialog, so only its buttons do.
	 */
	private void OpenDialogCircuitOverseer() {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(mContext);
		final String name = inst.getString(KEY_prefCircuitOverseerName, "");
		final String contact = inst.getString(KEY_prefCircuitOverseerContact, "");
		final Context ctx = mContext;
		final View view = AppUtils.inflateView(mContext, R.layout.dialog_record_publisher);
		final int labels[] = new int[] {
				R.id.textView_name,
				R.id.textView_contact
		};
		
		for (int id : labels) {
			TextView txt = (TextView) view.findViewById(id);
			
			// Labels missing from the layout are skipped. Each label found gets the to_colon
			// string appended to its layout text.
			if (txt != null) {
				txt.setText(txt.getText().toString().concat(ctx.getString(R.string.to_colon)));
			}
		}
		
		final EditText txt1 = (EditText) view.findViewById(R.id.editText_name);
		// The contact is edited in the layout's description field.
		final EditText txt2 = (EditText) view.findViewById(R.id.editText_desc);
		
		txt1.setText(name);
		txt2.setText(contact);
		
		new AlertDialog.Builder(mContext)
		.setIcon(AppUtils.getTintedIcon(mContext, R.drawable.ic_group_black_24dp))
		.setTitle(R.string.circuit_overseer_dialog_title)
		.setView(view)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = txt1.getText().toString();
						String contact = txt2.getText().toString();
						// apply writes asynchronously. The summary is refreshed from the entered
						// values rather than re-read from storage.
						inst.edit()
								.putString(KEY_prefCircuitOverseerName, name)
								.putString(KEY_prefCircuitOverseerContact, contact)
								.apply();
						
						SetSummaryCircuitOverseer(name, contact);
					}
				})
		.setNegativeButton(android.R.string.cancel, null)
		.show();		
	}
	
	private void SetSummaryCircuitOverseer() {
		SharedPreferences inst = PreferenceManager.getDefaultSharedPreferences(mContext);
		String name = inst.getString(KEY_prefCircuitOverseerName, "");
		String contact = inst.getString(KEY_prefCircuitOverseerContact, "");

		SetSummaryCircuitOverseer(name, contact);
	}
	
	private void SetSummaryMessageRemind() {
		prefMessageRemind.setSummary(GetMessageRemind(mContext));
	}
	
	private void SetSummaryCircuitOverseer(String name, String contact) {
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(contact)) {
			// With both parts empty the summary shows the key_set_up prompt instead of an empty
			// formatted string.
			prefConfCircuitOverseer.setSummary(R.string.key_set_up);
		} else {
			prefConfCircuitOverseer.setSummary(GetCircuitOverseer(name, contact));
		}
	}

	private void setSummaryAttendance2() {
		setSummaryAttendance2(getAttendance2TitlePref());
	}	
	
	private void setSummaryAttendance2(String result) {
		// Only the checked-state summary is set, so the stored title is what the row shows while
		// the option is on.
		prefAttendance2.setSummaryOn(result);
	}
	
	private void setSummaryBibleStudy2() {
		setSummaryBibleStudy2(getBibleStudy2TitlePref());
	}
	
	private void setSummaryBibleStudy2(String result) {
		prefBibleStudy2.setSummaryOn(result);
	}

	/**
	 * Shows the publisher-group picker. It clears the shared SecretaryUtils.listIds, opens a
	 * database for the groups cursor, and passes the cursor and the callbacks to
	 * showCursorPickerDialog. The database is flushed and closed in finally whether or not the
	 * dialog was shown.
	 */
	public static void OpenListGroupsService(final Activity context) {
		SecretaryUtils.listIds = "";
		final AttendanceDatabase mBase = new AttendanceDatabase(context, true);

		try {
			mBase.openDatabase();
			
			final GroupListCallback onGetView = new GroupListCallback() {
				
				@Override
				public void onCancel() {
					// Every callback that changes data, and cancel as well, ends by calling this
					// method again, so the picker is rebuilt from fresh data after each action.
					OpenListGroupsService(context);
				}
				
				@Override
				public boolean onDeleteGroup(long id) {
					// Each edit opens its own AttendanceDatabase, separate from mBase, and closes
					// it in finally even when the operation throws.
					AttendanceDatabase base = new AttendanceDatabase(context, false);
					boolean result = false;
					
					try {
						base.openDatabase();
						result = base.deleteById("publishers_groups", id);
					} catch (Exception ex) {
						ErrorUtils.showActivityError(ex, context);
					} finally {
						base.flushAndClose();
						OpenListGroupsService(context);
					}
					
					return result;
				}

				@Override
				public boolean onEditGroup(long id, String name, View anchor) {
					AttendanceDatabase base = new AttendanceDatabase(context, false);
					boolean result = false;
					
					try {
						base.openDatabase();
						ContentValues values = new ContentValues();
						
						// Names are trimmed before saving, and a null name is stored as null.
						values.put("Name", name != null ? name.trim() : name);
						
						result = base.updateById("publishers_groups", values, id);
					} catch (Exception ex) {
						ErrorUtils.showActivityError(ex, context);
					} finally {
						base.flushAndClose();
						OpenListGroupsService(context);
					}
					
					return result;
				}

				@Override
				public long onNewGroup(String name, View anchor) {
					AttendanceDatabase base = new AttendanceDatabase(context, false);
					// Stays -1 when the insert throws. Otherwise it takes whatever id insertRow
					// returned.
					long result = -1;
					
					try {
						base.openDatabase();
						ContentValues values = new ContentValues();
						
						values.put("Name", name != null ? name.trim() : name);
						
						long id = base.insertRow(values, "publishers_groups");
						
						// When publishers have been gathered in listIds and the insert gave an id
						// other than -1, they are assigned to the new group. The list is then
						// cleared so the next new group does not pick them up.
						if (SecretaryUtils.listIds.length() != 0 && id != -1) {
							base.updateGroup(SecretaryUtils.listIds, id);
							
							SecretaryUtils.listIds = "";
						}
						
						result = id;
					} catch (Exception ex) {
						ErrorUtils.showActivityError(ex, context);
					} finally {
						base.flushAndClose();
						OpenListGroupsService(context);
					}
					
					return result;
				}

				@Override
				public void onSearchClick(long id) {
					final Intent intent = new Intent(context, PublisherListActivity.class);
					
					// Opens the publisher list for multi-selection under this group id. Its result
					// comes back to onActivityResult with request code 1016.
					intent.putExtra("ForMultiSelection", true);
					intent.putExtra("IdParent", id);
					context.startActivityForResult(intent, 1016);
				}
			};
			
			AppUtils.showCursorPickerDialog(mBase.getGroupsCursor(false, false), context, onGetView);			
		} catch (Exception ex) {
			ErrorUtils.showActivityError(ex, context);
		} finally {
			mBase.flushAndClose();
		}
	}	
}
