/*
 * Manages settings for backing up, restoring and clearing the local database in the Drive app-data
 * folder, including a default account and an automatic backup switch. Click and change handlers
 * either act at once, or, when no account is known, start a sign-in intent with a request code.
 * onActivityResult then maps that code back to the pending action: 1003 backup, 1004 restore, 1005
 * default account. myDriveAccount carries the chosen account from the sign-in request to the
 * action that uses it. Anonymous listeners reach private members through the static delegate and
 * getter methods.
 */
package com.service.common.preferences;

import app.backup.AutoBackupCallback;
import app.backup.AutoBackupTask;
import app.backup.DeleteAllTask;
import app.backup.DriveBackupManager;
import app.backup.DriveListCallback;
import app.backup.ExportCallback;
import app.database.BaseDatabase;
import app.error.AppUtils;
import app.tasks.BackgroundTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.service.common.R;

public class OnlineBDPreference extends PreferenceBase {

    public OnlineBDPreference(PreferenceActivity activity) {
        super(activity);
        LoadPreferences();
    }

    public OnlineBDPreference(PreferenceFragment fragment) {
        super(fragment);
        LoadPreferences();
    }

    /**
     * Set by readDefaultAccount or readAccount, read by saveFileToDrive and restoreFileFromDrive,
     * and persisted by saveDefaultAccount.
     */
    private String myDriveAccount;

    // BEGIN prefDBOnline
	public final static String KeyPrefDBOnlineRestoreMenu = "prefDBOnlineRestoreMenu";
	public final static String KeyPrefDBOnlineBackupAuto = "prefDBOnlineBackupAuto";
    private CheckBoxPreference prefDBOnlineAccountDefault;
    private Preference prefDBOnlineBackupClear;
    private CheckBoxPreference prefDBOnlineBackupAuto;
    private CheckBoxPreference prefDBOnlineRestoreMenu;
    
    private String GetAccountDefault() {
    	return DriveBackupManager.loadAccountName(mContext);
    }
    
    public void saveDefaultAccount() {
        // Stores the account under the key exactly as spelled here. Any reader of this setting
        // must use the same spelling.
        saveSettings("prefAccounDefault", myDriveAccount);
    }
    
    private void LoadPreferences() {
    	// BEGIN prefDBOnline

    	// Data backup
    	PreferenceScreen prefDBOnlineBackup = (PreferenceScreen)findPreference("prefDBOnlineBackup");
    	prefDBOnlineBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// An empty database is not uploaded; the user gets a toast and the click still
				// counts as handled.
				if (BaseDatabase.isDatabaseEmpty(mActivity)) {
					AppUtils.showShortToastRes(mContext, R.string.database_empty);
					return true;
				}
				// With a stored default account the backup starts now. Otherwise sign-in is
				// launched with 1003, and onActivityResult resumes the backup.
				if (delegateReadDefaultAccount(OnlineBDPreference.this, 1003)) {
					delegateSaveFileToDrive(OnlineBDPreference.this);
				}
				return true;
			}
        });
        
        // Data restore
    	PreferenceScreen prefDBOnlineRestore = (PreferenceScreen)findPreference("prefDBOnlineRestore");
    	prefDBOnlineRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (delegateReadDefaultAccount(OnlineBDPreference.this, 1004)) {
					delegateRestoreFileFromDrive(OnlineBDPreference.this);
				}
				return true;
			}
        });

        
        prefDBOnlineAccountDefault = (CheckBoxPreference)findPreference("prefDBOnlineAccountDefault");
        prefDBOnlineAccountDefault.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning false leaves the box unchecked while sign-in runs. The 1005 result
				// checks it once an account has been read.
				if (newValue.equals(true)) {
					delegateChooseDefaultAccount(OnlineBDPreference.this);
					return false;
				} else {
					// Unchecking disables the restore-menu and clear options and also turns off
					// automatic backup, since automatic backup depends on the default account.
					disableAccountDefault(OnlineBDPreference.this);
					getPrefDBOnlineBackupAuto(OnlineBDPreference.this).setChecked(false);
					backupManagerDataChanged();
				}
				return true;
			}
		});

        prefDBOnlineBackupAuto = (CheckBoxPreference)findPreference(KeyPrefDBOnlineBackupAuto);
        prefDBOnlineBackupAuto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Automatic backup needs a default account. Without one, the user goes through
				// default-account sign-in, and its 1005 result calls connectAutoBackup.
				if (newValue.equals(true)) {
					if (getPrefDBOnlineAccountDefault(OnlineBDPreference.this).isChecked()) {
						delegateConnectAutoBackup(OnlineBDPreference.this);
					} else {
						delegateChooseDefaultAccount(OnlineBDPreference.this);
					}
					// The box is not checked here; it is checked later, for example by the 1009
					// result.
					return false;
				} else {
					backupManagerDataChanged(); 
				}
				return true;
			}
        });
        
        prefDBOnlineRestoreMenu = (CheckBoxPreference)findPreference(KeyPrefDBOnlineRestoreMenu);
        prefDBOnlineRestoreMenu.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Accepts every value, so the framework saves the new state as is.
				return true;
			}
        });

        prefDBOnlineBackupClear = (Preference)findPreference("prefDBOnlineBackupClear");
        prefDBOnlineBackupClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Deletion runs only from the positive button; cancel just closes the dialog.
				new AlertDialog.Builder(mContext)
                .setIcon(app.common.util.AppUtils.getTintedIcon(mContext, R.drawable.button_close))
                .setTitle(R.string.delete)
                .setMessage(R.string.drive_deletedata_ask)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
        				DriveBackupManager manager = new DriveBackupManager(mActivity);
        				Context context = manager.context;
        				try {
        					// delete all backup files from the Drive app folder
        					if (DriveBackupManager.checkPlayServices(context, manager.activity)
        							&& app.common.util.AppUtils.checkConnection(context, true)
        							&& manager.hasScope(manager.getSignedInAccount(), "https://www.googleapis.com/auth/drive.appdata")) {
        						AppUtils.showToast(context, context.getString(R.string.wait_message), 0);
        						// DeleteAllTask runs on the manager's executor. Success and
        						// failure are reported to separate callbacks.
        						BackgroundTask task = app.attendance.StringUtils.runTask(manager.executor, new DeleteAllTask(manager));
        						task.addSuccessListener(new DriveListCallback(manager, 1));
        						task.addFailureListener(new ExportCallback(manager, 0));
        					}
        				} catch (Exception e) {
        					AppUtils.handleException(e, context);
        				}
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
               return false;
			}
        });

        SetAccountDefault();
	    // END prefDBOnline
    }

    private void SetAccountDefault() {
    	SetAccountDefault(prefDBOnlineAccountDefault.isChecked());
    }
    
    /**
     * When the box is checked, the summary shows the stored account. The restore-menu and clear
     * options are enabled only while a default account is active.
     */
    private void SetAccountDefault(boolean enable) {
        prefDBOnlineAccountDefault.setSummaryOn(GetAccountDefault());
        prefDBOnlineRestoreMenu.setEnabled(enable);
        prefDBOnlineBackupClear.setEnabled(enable);
    }

    public static CheckBoxPreference getPrefDBOnlineAccountDefault(OnlineBDPreference p) {
    	return p.prefDBOnlineAccountDefault;
    }
    
    public static CheckBoxPreference getPrefDBOnlineBackupAuto(OnlineBDPreference p) {
    	return p.prefDBOnlineBackupAuto;
    }
    
    public static void disableAccountDefault(OnlineBDPreference p) {
		p.SetAccountDefault(false);
    }
    
    private void chooseDefaultAccount() {
    	if (DriveBackupManager.checkPlayServices(mActivity, mActivity)) {
    		try {
    			Intent intent = DriveBackupManager.createSignInIntent(mContext,
    					"https://www.googleapis.com/auth/drive.appdata");
    			// The result arrives in onActivityResult as 1005, which saves the account and
    			// starts automatic backup.
    			startActivityForResult(intent, 1005);
    		} catch (Exception e) {
    			AppUtils.showActivityError(e, mActivity);
    		}
    	}
    }
    
    private void connectAutoBackup() {
    	// The box is disabled with a wait summary so it cannot be toggled again while the
    	// connection is attempted.
    	prefDBOnlineBackupAuto.setEnabled(false);
    	prefDBOnlineBackupAuto.setSummaryOff(R.string.wait_message);
    	backupManagerDataChanged();
    	DriveBackupManager manager = new DriveBackupManager(mActivity);
    	Context context = manager.context;
    	try {
    		if (DriveBackupManager.checkPlayServices(context, manager.activity)
    				&& app.common.util.AppUtils.checkConnection(context, true)
    				&& manager.hasScope(manager.getSignedInAccount(), "https://www.googleapis.com/auth/drive.appdata")) {
    			BackgroundTask task = app.attendance.StringUtils.runTask(manager.executor, new AutoBackupTask(manager));
    			task.addSuccessListener(new AutoBackupCallback(manager, prefDBOnlineBackupAuto));
    			task.addFailureListener(new AutoBackupCallback(manager, prefDBOnlineBackupAuto));
    			// On this path the box stays disabled; the task callbacks receive it and handle
    			// the outcome.
    			return;
    		}
    	} catch (Exception e) {
    		AppUtils.handleException(e, context);
    	}
    	// not connected: let the user try again
    	prefDBOnlineBackupAuto.setEnabled(true);
    	prefDBOnlineBackupAuto.setSummaryOff(2131755383);
    }
    
    private static boolean delegateReadDefaultAccount(OnlineBDPreference p, int requestCode) {
    	return p.readDefaultAccount(requestCode);
    }

    private static void delegateSaveFileToDrive(OnlineBDPreference p) {
    	p.saveFileToDrive();
    }

    private static void delegateRestoreFileFromDrive(OnlineBDPreference p) {
    	p.restoreFileFromDrive();
    }

    private static void delegateChooseDefaultAccount(OnlineBDPreference p) {
    	p.chooseDefaultAccount();
    }

    private static void delegateConnectAutoBackup(OnlineBDPreference p) {
    	p.connectAutoBackup();
    }
    
    private boolean readAccount(Intent data) {
		myDriveAccount = DriveBackupManager.parseSignInResult(mContext, data);
		// True only when sign-in produced a non-empty account name.
		return !app.attendance.StringUtils.isNullOrEmpty(myDriveAccount);
    }

    private boolean readDefaultAccount(int requestCode) {
    	myDriveAccount = GetAccountDefault();
    	// A stored default account is used at once, and true lets the caller continue right away.
    	if (!app.attendance.StringUtils.isNullOrEmpty(myDriveAccount)) return true;
    	
    	if (DriveBackupManager.checkPlayServices(mActivity, mActivity)) {
    		try {
    			Intent intent = DriveBackupManager.createSignInIntent(mContext, "https://www.googleapis.com/auth/drive.appdata");
    			// The caller's request code is passed through, so the result resumes the matching
    			// action.
    			startActivityForResult(intent, requestCode);
    		} catch (Exception e) {
    			AppUtils.showActivityError(e, mActivity);
    		}
    	}
    	// False tells the caller to wait for onActivityResult. It is also returned when Play
    	// services are unavailable, in which case no sign-in starts.
    	return false;
    }
    
    private void restoreFileFromDrive() {
		DriveBackupManager manager = new DriveBackupManager(mActivity, myDriveAccount);
		manager.loadBackupInfo();
    }
    
    private void saveFileToDrive() {
        AppUtils.showShortToastRes(mActivity, R.string.export_in_progress);
    	DriveBackupManager manager = new DriveBackupManager(mActivity, myDriveAccount);
    	manager.backup(false);
    }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Acts only when checkPermissionResult reports success. The only handled code, 24219,
      // reloads the database.
      if (app.common.util.AppUtils.checkPermissionResult(mActivity, requestCode, grantResults)) {
          switch (requestCode) {
          case 24219:
              BaseDatabase.refreshDatabase(mContext);
              break;
          }
      }
  }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer switch picks by result code; results other than OK and CANCELED are ignored.
        switch (resultCode){
        case (Activity.RESULT_OK):
            switch (requestCode) {

            // account chosen for a backup
            case 1003:
                // The backup runs only if sign-in returned a usable account.
                if (readAccount(data)) {
                    saveFileToDrive();
                }
                break;

            // account chosen for a restore
            case 1004:
                if (readAccount(data)) {
                    restoreFileFromDrive();
                }
                break;

            // default account chosen
            case 1005:
                if (readAccount(data)) {
                    saveDefaultAccount();
                    prefDBOnlineAccountDefault.setChecked(true);
                    connectAutoBackup();
                }
                // Runs even when no account was read, so the summary and enabled states match the
                // box as it stands.
                SetAccountDefault();
                break;

            case 1006:
                // These codes do not read a new account; they continue with whatever
                // myDriveAccount already holds.
                saveFileToDrive();
                break;

            case 1007:
                restoreFileFromDrive();
                break;
                
            case 1009:
                prefDBOnlineBackupAuto.setChecked(true);
                break;
		      
            default:
                break;
            }
            break;
                
        case (Activity.RESULT_CANCELED):
            switch (requestCode) {
            case 1003:
            case 1004:
            case 1005:
                // Cancelling a sign-in request shows the Drive-specific toast. The other codes
                // below show the general cancel message.
                AppUtils.showShortToastRes(mContext, R.string.drive_do_cancel);
                break;

            case 1006:
            case 1007:
            case 1009:
                AppUtils.showShortToastRes(mContext, R.string.do_cancel);
                break;

            default:
                break;
            }
            break;
			}
		}
}
