/*
 * Edits one publisher record and saves it through AttendanceDatabase: the launch extras fill the
 * form, the user edits names, contact, group, roles, dates, phones and place, and Done writes the
 * row. Two loaders feed the screen: id 0 fills the group spinner and id 1 reads this publisher's
 * disfellowshipped range into dateState. The extras bundle stays unchanged as the baseline for
 * detecting unsaved edits, and the same key names are written and read again when instance state
 * is saved and restored. After a successful save it may schedule a one-shot alarm about a month
 * after the baptism date, then returns id, full name and favorite flag to the caller with
 * RESULT_OK.
 */
package com.service.secretary;

import adapter.CursorListAdapter;

import app.loader.LoaderCallbacks;
import app.loader.LoaderManager;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.service.common.widgets.ButtonContact;
import com.service.common.widgets.EditTextDate;
import com.service.common.widgets.EditTextNumber;
import com.service.placepicker.EditTextPlace;

import app.listener.BaseActivity;
import app.listener.DateDialogSaveListener;

import util.AppUtils;

import app.loader.AsyncLoader;


import app.model.ConfirmAction;
import app.model.DateValue;
import app.model.IntentDialogListener;

import geo.GpsPoint;
import geo.MapBounds;

import app.report.AttendanceDatabase;
import app.report.DateRangeState;
import app.report.GroupCursorLoader;
import app.report.PioneerCheckListener;
import app.report.PublisherDialogListener;
import app.report.PublisherSaveClickListener;
import app.report.PublisherSpinnerListener;
import app.report.ShareReportListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import errors.ErrorHandler;

/**
 * Serves as its own LoaderCallbacks and ConfirmAction, and is passed into the listener and dialog
 * classes it builds, such as PioneerCheckListener, PublisherSaveClickListener and
 * PublisherDialogListener, which receive this instance.
 */
public class PublisherSaveActivity extends BaseActivity
        implements LoaderCallbacks, ConfirmAction {

    public static final int UNSET_STATE = 0;

    /**
     * Item id of the favorite toggle that is added in code rather than from the menu XML;
     * onOptionsItemSelected matches it in the same switch as the XML ids, so its value must not
     * equal any of them.
     */
    private static final int MENU_FAVORITE = 2;

    /**
     * Launch extras, never null once onCreate has run. Besides seeding the form through
     * loadFields, they are never edited here, so finishIfUnchanged and hasValidBaptism compare the
     * current form against them.
     */
    public Bundle arguments;
    /**
     * Opened lazily by getDatabase and closed in onDestroy; null means it is not open.
     */
    public AttendanceDatabase database;
    /**
     * Both this field and loaderCallbacks hold this activity itself; onNewGroup restarts the group
     * loader only when loaderCallbacks is set, which onCreate does just before starting loader 0.
     */
    public PublisherSaveActivity contextActivity;
    public PublisherSaveActivity loaderCallbacks;

    /**
     * Disfellowshipped range under edit: rangeId with start and end dates, plus a second triple of
     * the same shape. saveRecord hands the whole object to the database on insert and update.
     */
    public DateRangeState dateState;

    public EditText firstNameEdit;
    public EditText middleNameEdit;
    public EditText lastNameEdit;
    public ButtonContact contactButton;

    public Spinner groupSpinner;
    public CursorListAdapter groupAdapter;

    public CheckBox publisherCheck;
    public CheckBox regularPioneerCheck;
    public CheckBox auxiliaryPioneerCheck;
    public CheckBox specialPioneerCheck;
    public CheckBox servantCheck;
    public CheckBox elderCheck;
    public CheckBox anointedCheck;
    public CheckBox disfellowshippedCheck;

    public TextView iniNoteText;
    public TextView endNoteText;
    public TextView activeNoteText;
    public EditTextDate birthDate;
    public EditTextDate baptismDate;
    public EditTextNumber numberEdit;
    public RadioButton sexMaleRadio;
    public RadioButton sexFemaleRadio;
    public CheckBox deafCheck;
    public CheckBox blindCheck;
    public CheckBox incarceratedCheck;
    public CheckBox disabledCheck;
    public CheckBox constructionServantCheck;
    public EditText phoneMobileEdit;
    public EditText phoneHomeEdit;
    public EditText phoneWorkEdit;
    public EditText emailEdit;
    public EditText emergencyNameEdit;
    public EditText emergencyContactEdit;
    public EditTextPlace placePicker;
    public EditText notesEdit;

    public MenuItem favoriteMenuItem;

    /**
     * personId stays -1 for a new record until insertPublisher returns the new row id; isNew is
     * fixed once in onCreate and does not change after an insert.
     */
    public boolean isNew = false;
    public long personId = -1;
    /**
     * Group to select when the group cursor arrives; 0 means no group, and the spinner is then
     * left without a selection.
     */
    public long groupId = 0;
    public boolean favorite;
    /**
     * Becomes true after a group is created here and travels back in every result intent, whether
     * the screen closes with RESULT_OK or RESULT_CANCELED.
     */
    public boolean actionBarRefresh = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.applyLanguage(this);

        setTitle(R.string.sch_person_data);

        setContentView(R.layout.activity_publisher);

        contextActivity = this;

        firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
        middleNameEdit = (EditText) findViewById(R.id.middleNameEdit);
        lastNameEdit = (EditText) findViewById(R.id.lastNameEdit);
        contactButton = (ButtonContact) findViewById(R.id.contactButton);
        groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
        publisherCheck = (CheckBox) findViewById(R.id.publisherCheck);
        regularPioneerCheck = (CheckBox) findViewById(R.id.regularPioneerCheck);
        auxiliaryPioneerCheck = (CheckBox) findViewById(R.id.auxiliaryPioneerCheck);
        specialPioneerCheck = (CheckBox) findViewById(R.id.specialPioneerCheck);
        servantCheck = (CheckBox) findViewById(R.id.servantCheck);
        elderCheck = (CheckBox) findViewById(R.id.elderCheck);
        anointedCheck = (CheckBox) findViewById(R.id.anointedCheck);
        disfellowshippedCheck = (CheckBox) findViewById(R.id.disfellowshippedCheck);
        iniNoteText = (TextView) findViewById(R.id.iniNoteText);
        endNoteText = (TextView) findViewById(R.id.endNoteText);
        activeNoteText = (TextView) findViewById(R.id.activeNoteText);
        birthDate = (EditTextDate) findViewById(R.id.birthDate);
        baptismDate = (EditTextDate) findViewById(R.id.baptismDate);
        numberEdit = (EditTextNumber) findViewById(R.id.numberEdit);
        sexMaleRadio = (RadioButton) findViewById(R.id.sexMaleRadio);
        sexFemaleRadio = (RadioButton) findViewById(R.id.sexFemaleRadio);
        deafCheck = (CheckBox) findViewById(R.id.deafCheck);
        blindCheck = (CheckBox) findViewById(R.id.blindCheck);
        incarceratedCheck = (CheckBox) findViewById(R.id.incarceratedCheck);
        disabledCheck = (CheckBox) findViewById(R.id.disabledCheck);
        constructionServantCheck = (CheckBox) findViewById(R.id.constructionServantCheck);
        phoneMobileEdit = (EditText) findViewById(R.id.phoneMobileEdit);
        phoneHomeEdit = (EditText) findViewById(R.id.phoneHomeEdit);
        phoneWorkEdit = (EditText) findViewById(R.id.phoneWorkEdit);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        emergencyNameEdit = (EditText) findViewById(R.id.emergencyNameEdit);
        emergencyContactEdit = (EditText) findViewById(R.id.emergencyContactEdit);
        placePicker = (EditTextPlace) findViewById(R.id.placePicker);
        notesEdit = (EditText) findViewById(R.id.notesEdit);

        // The contact button reports contact changes back to this activity through a
        // CallbackAdapter.
        CallbackAdapter contactCallback = new CallbackAdapter(this);
        contactButton.activity = this;
        contactButton.contactChangeHandler = contactCallback;

        // A missing extras bundle is replaced by an empty one, so every later getX on arguments
        // yields its default and the record counts as new.
        arguments = getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }

        // Without an _id extra personId keeps -1, which is what makes isNew true.
        personId = arguments.getLong("_id", personId);
        isNew = (personId == -1);

        // Only a fresh start fills the form from the extras; after recreation
        // onRestoreInstanceState brings back dates, contact, place and range, while the views
        // restore their own text.
        if (savedInstanceState == null) {
            if (isNew) {
                // A new record starts with no linked contact and no thumbnail.
                contactButton.updateUris(AppUtils.parseUri(null), AppUtils.parseUri(null));
                favorite = false;

                loadFields(arguments);

                // A new record has no stored range yet: rangeId 0 and empty start and end dates.
                dateState = new DateRangeState(0);
                dateState.rangeId = 0;
                dateState.startDate = new DateValue();
                dateState.endDate = new DateValue();

                // restoreDates, called from loadFields, copied groupId from the idGroup extra; a
                // value of -2 there is turned into 0 so no group gets preselected.
                if (groupId == -2) {
                    groupId = 0;
                }

                setupDateLinks();
            } else {
                loadFields(arguments);
                dateState = new DateRangeState();

                // Loader 1 reads this publisher's range using the idPublisher argument;
                // onLoadFinished then fills dateState and refreshes the date notes.
                LoaderManager loaderManager = getSupportLoaderManager();
                Bundle args = new Bundle();
                args.putLong("idPublisher", personId);
                loaderManager.initLoader(1, args, this);

                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        try {
            // Each spinner row shows the Name column of a group; the adapter starts without a
            // cursor until loader 0 delivers one.
            String[] from = new String[]{"Name"};
            int[] to = new int[]{android.R.id.text1};
            groupAdapter = new CursorListAdapter(this, R.layout.simple_spinner_item,
                    null, from, to);
            groupAdapter.dropDownLayout = android.R.layout.simple_list_item_1;
            groupSpinner.setAdapter(groupAdapter);
            groupSpinner.setOnItemSelectedListener(new PublisherSpinnerListener(this));

            loaderCallbacks = this;
            // Loader 0, the group list, runs for new and existing records alike, and its result
            // selects groupId in onLoadFinished. A failure here is shown as an activity error and
            // the rest of onCreate still runs.
            getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        } catch (Exception ex) {
            ErrorHandler.showActivityError(ex, this);
        }

        // Servant and elder get their own listener modes 0 and 1, while the four pioneer boxes
        // share a single mode-2 listener instance.
        servantCheck.setOnCheckedChangeListener(new PioneerCheckListener(this, 0));
        elderCheck.setOnCheckedChangeListener(new PioneerCheckListener(this, 1));

        PioneerCheckListener pioneerChangeListener = new PioneerCheckListener(this, 2);
        publisherCheck.setOnCheckedChangeListener(pioneerChangeListener);
        regularPioneerCheck.setOnCheckedChangeListener(pioneerChangeListener);
        auxiliaryPioneerCheck.setOnCheckedChangeListener(pioneerChangeListener);
        specialPioneerCheck.setOnCheckedChangeListener(pioneerChangeListener);

        // For a new record the Disabled box is locked and the subtitle cleared; an existing record
        // shows the member subtitle instead.
        if (isNew) {
            getSupportActionBar().setSubtitle(null);
            disabledCheck.setEnabled(false);
        } else {
            getSupportActionBar().setSubtitle(
                    getResources().getString(R.string.sch_member_sign, ""));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_publisher, menu);

        // The favorite toggle is added in code so its icon follows the current favorite flag every
        // time the menu is built, including after recreation.
        favoriteMenuItem = menu.add(0, MENU_FAVORITE, 0, R.string.sch_favorite_member);
        favoriteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        favoriteMenuItem.setIcon(favorite ? R.drawable.ic_favorite : R.drawable.ic_not_favorite);

        return true;
    }

    @Override
    public final void onDestroy() {

        // Flushes and closes the lazily opened database before both loaders are dropped by id and
        // the base class is torn down.
        if (database != null) {
            database.flushAndClose();
            database = null;
        }

        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().destroyLoader(1);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled entirely by finishIfUnchanged, and its result is returned as whether the
        // key was consumed; super is not called for this key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return finishIfUnchanged();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores a new group with its name trimmed (a null name stays null), keeps the inserted row id
     * in groupId and reloads the group list, so onLoadFinished selects the new group. Returns that
     * row id.
     */
    @Override
    public final long onNewGroup(String newGroupName, View baseLayout) {

        AttendanceDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", newGroupName != null ? newGroupName.trim() : newGroupName);
        groupId = database.insert(values, "publishers_groups");

        // A running loader is destroyed before restartLoader re-runs loader 0, so the spinner is
        // rebuilt from the table including the new row.
        PublisherSaveActivity callbacks = loaderCallbacks;
        if (callbacks != null) {
            LoaderManager loaderManager = getSupportLoaderManager();
            if (loaderManager.hasRunningLoaders()) {
                loaderManager.destroyLoader(0);
            }
            loaderManager.restartLoader(0, null, callbacks);
        }

        // RESULT_CANCELED with ActionBarRefresh is set now, so the caller learns a group was added
        // even if the user later leaves without saving; a later returnResult replaces it with
        // RESULT_OK.
        actionBarRefresh = true;

        Intent intent = new Intent();
        intent.putExtra("ActionBarRefresh", actionBarRefresh);
        setResult(Activity.RESULT_CANCELED, intent);

        return groupId;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Items the base activity handles stop here.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menuDone:
                // saveRecord(true) validates, may ask for the notification permission and writes
                // the record; when it returns false an error toast is shown and the screen stays
                // open.
                if (saveRecord(true)) {

                    // The alarm step runs only when hasValidBaptism holds, and the background-app
                    // prompt only when scheduleAlarm reports that a reminder was due.
                    if (hasValidBaptism()) {
                        if (scheduleAlarm(this, personId,
                                baptismDate.getDate(), disabledCheck.isChecked())) {
                            PublisherSaveActivity activity = contextActivity;
                            PublisherDialogListener returnListener = new PublisherDialogListener(this, 2);
                            // Suggest letting the app run in the background unless the user opted out
                            try {
                                // skipBackgroundAppsMessage is the preference behind the checkbox
                                // in the prompt; hasPowerManagement defaults to true and is set to
                                // false once AppUtils returns no startup intent, so later saves
                                // skip the lookup.
                                SharedPreferences preferences = activity.getSharedPreferences("BackgroundApps", 0);
                                boolean skipMessage = preferences.getBoolean("skipBackgroundAppsMessage", false);
                                boolean hasPowerManagement = preferences.getBoolean("hasPowerManagement", true);
                                if (!skipMessage && hasPowerManagement) {
                                    Intent intent = AppUtils.getHuaweiStartupIntent(activity);
                                    if (intent != null) {
                                        String message = StringUtils.join(activity.getString(R.string.background_apps_msg), " ",
                                                activity.getString(R.string.background_apps_allow,
                                                        activity.getString(activity.getApplicationInfo().labelRes)));
                                        new AlertDialog.Builder(activity)
                                                .setTitle(R.string.title_background_apps)
                                                .setIcon(AppUtils.getTintedIcon(activity, R.drawable.ic_warning))
                                                .setView(AppUtils.createCheckboxView(activity, message, preferences,
                                                        "skipBackgroundAppsMessage"))
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.yes,
                                                        new IntentDialogListener(activity, intent, returnListener, 1))
                                                .setNegativeButton(R.string.button_not_now, returnListener)
                                                .show();
                                        // The activity stays open while this dialog shows; its yes
                                        // button is wired to IntentDialogListener and not-now to
                                        // PublisherDialogListener mode 2, and returnResult is not
                                        // called on this path.
                                        return true;
                                    }
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("hasPowerManagement", false);
                                    editor.apply();
                                }
                            } catch (Exception ex) {
                                // A failure while preparing the prompt is reported and control
                                // falls through to returnResult, so the saved record is still
                                // returned.
                                ErrorHandler.handleException(ex, activity);
                            }
                        }
                    }
                    returnResult();
                } else {
                    ErrorHandler.showErrorToast(this);
                    return true;
                }
                break;
            case R.id.menuCancel:
                // Cancel uses the same unsaved-changes check as the Back key.
                finishIfUnchanged();
                break;
            case MENU_FAVORITE:
                // Only the in-memory flag and the icon change here; the flag is written by the
                // next saveRecord and kept across recreation by onSaveInstanceState.
                favorite = !favorite;
                favoriteMenuItem.setIcon(
                        favorite ? R.drawable.ic_favorite : R.drawable.ic_not_favorite);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Nothing happens unless AppUtils accepts the grant results for this request code.
        if (AppUtils.checkPermissionResult(this, requestCode, grantResults)) {

            switch (requestCode) {
                case RequestCodes.CONTACTS:
                    contactButton.reloadContact();
                    break;
                case RequestCodes.REFRESH_CONTACT:
                    contactButton.updateContactUriFromId();
                    break;
                case RequestCodes.POST_NOTIFICATIONS:
                    // Continues the Done flow that stopped for the permission dialog;
                    // saveRecord(false) skips the permission check so the dialog is not raised
                    // again. This path does not offer the background-app prompt.
                    if (saveRecord(false)) {
                        if (hasValidBaptism()) {
                            scheduleAlarm(this, personId,
                                    baptismDate.getDate(), disabledCheck.isChecked());
                        }
                        returnResult();
                    } else {
                        ErrorHandler.showErrorToast(this);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // comma stays -1 unless the postal-code branch below finds a comma to split the address
        // line at.
        int comma = -1;
        switch (requestCode) {
            case RequestCodes.CONTACTS:
                ButtonContact button = contactButton;
                if (resultCode == Activity.RESULT_OK) {
                    // The picked contact uri is stored first; when requestPermissions returns true
                    // the contact is reloaded at once, otherwise onRequestPermissionsResult with
                    // the CONTACTS code reloads it after a grant.
                    button.initialUri = data.getData();
                    if (AppUtils.requestPermissions(RequestCodes.CONTACTS, button.activity,
                            "android.permission.READ_CONTACTS")) {
                        button.reloadContact();
                    }
                }
                break;
            case RequestCodes.PLACE_PICK:
                EditTextPlace place = placePicker;
                Context placeContext = place.context;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bundle extras = data.getExtras();
                        // The picker result carries the chosen area as south-west and north-east
                        // corners; without them the place is reported as not found and nothing is
                        // applied.
                        if (extras != null && extras.containsKey("dbl_SW_Latitude")) {
                            MapBounds bounds = new MapBounds(
                                    new GpsPoint(extras.getDouble("dbl_SW_Latitude"),
                                            extras.getDouble("dbl_SW_Longitude")),
                                    new GpsPoint(extras.getDouble("dbl_NE_Latitude"),
                                            extras.getDouble("dbl_NE_Longitude")));
                            // The centre of the area is reverse geocoded, asking for at most one
                            // address; an exception from the geocoder lands in the catch below and
                            // is reported.
                            List<Address> addresses = new Geocoder(placeContext, Locale.getDefault())
                                    .getFromLocation(bounds.center().latitude, bounds.center().longitude, 1);
                            if (addresses != null && addresses.size() != 0) {
                                Address address = addresses.get(0);
                                String street = address.getAddressLine(0);
                                String postalCode = address.getPostalCode();
                                String city = "";
                                // Split the first address line into street and city around the postal code
                                if (!StringUtils.isEmpty(street)) {
                                    // An address line such as "Oak Rd 5 - Townsville" is cut at
                                    // the first " - " into street "Oak Rd 5" and city
                                    // "Townsville"; a separator at index 0 is not used.
                                    int separator = street.indexOf(" - ");
                                    String head;
                                    if (separator > 0) {
                                        head = street.substring(0, separator).trim();
                                        separator += 3;
                                        city = street.substring(separator).trim();
                                        street = head;
                                    } else {
                                        // Without " - ", a postal code marks the street/city
                                        // boundary. The geocoder's own postal code is tried first,
                                        // then any five digits, four digits and a two-digit dash
                                        // three-digit form, with postalLength set to 5, 4 or 6 for
                                        // the one that matched. One piece means no split, which
                                        // also covers a match only at the very end, since split
                                        // drops trailing empty strings.
                                        boolean noPostalCode = StringUtils.isEmpty(postalCode);
                                        int postalLength = 5;
                                        String[] parts;
                                        int length;
                                        if (!noPostalCode) {
                                            parts = street.split(postalCode);
                                            length = postalCode.length();
                                        } else {
                                            parts = null;
                                            length = 5;
                                        }
                                        if (parts != null && parts.length != 1) {
                                            postalLength = length;
                                        } else {
                                            parts = street.split("\\d{5}");
                                        }
                                        if (parts.length == 1) {
                                            parts = street.split("\\d{4}");
                                            postalLength = 4;
                                        }
                                        if (parts.length == 1) {
                                            parts = street.split("\\d{2}-\\d{3}");
                                            postalLength = 6;
                                        }
                                        // Example with postal code 12345: "Oak Rd, Townsville
                                        // 12345 North" splits into "Oak Rd, Townsville " and "
                                        // North". From the code on, 11 characters remain, more
                                        // than 5, so the last comma in the first piece, at index
                                        // 6, is used: street "Oak Rd", city "Townsville 12345
                                        // North".
                                        if (parts.length > 1) {
                                            // When there are exactly two pieces and the text from
                                            // the match on is no longer than postalLength, a comma
                                            // is searched for starting one past the number of
                                            // pieces that splitting on single digits yields.
                                            if (parts.length == 2
                                                    && street.substring(parts[0].length()).length() <= postalLength) {
                                                String[] digitParts = street.split("\\d{1}");
                                                if (digitParts.length > 1) {
                                                    comma = street.indexOf(",", digitParts.length + 1);
                                                }
                                            }
                                            // Without a comma from that search, the last comma
                                            // before the postal code is taken.
                                            if (comma <= 0) {
                                                comma = parts[0].lastIndexOf(",");
                                            }
                                            // The text after the comma inside the first piece
                                            // decides the cut: when it is not numeric the line is
                                            // cut at the comma, otherwise at the start of the
                                            // postal code.
                                            if (comma > 0) {
                                                String firstPart = parts[0];
                                                int afterComma = 1 + comma;
                                                if (!StringUtils.isNumeric(firstPart.substring(afterComma).trim())) {
                                                    head = street.substring(0, comma).trim();
                                                    city = street.substring(afterComma).trim();
                                                } else {
                                                    head = parts[0].trim();
                                                    city = street.substring(parts[0].length()).trim();
                                                }
                                            } else {
                                                head = parts[0].trim();
                                                city = street.substring(parts[0].length()).trim();
                                            }
                                            street = head;
                                        }
                                    }
                                }
                                // The street and city, whether split or left whole, are handed to
                                // the place widget together with the picked bounds.
                                place.applyPlace(street, city, bounds);
                            } else {
                                // With no geocoder result the geocoding web service is asked for
                                // the address; offline only the area is kept.
                                place.reverseGeocode(bounds);
                            }
                        } else {
                            ErrorHandler.showMessage(placeContext, R.string.place_not_found);
                        }
                    } catch (Exception ex) {
                        ErrorHandler.handleException(ex, placeContext);
                    }
                }
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle saveInstanceState) {

        super.onSaveInstanceState(saveInstanceState);

        // Favorite, idGroup, Birth and Bapt use the same keys restoreDates reads, so one reader
        // serves both the launch extras and the saved state.
        saveInstanceState.putInt("Favorite", favorite ? 1 : 0);
        AdapterView groupView = groupSpinner;
        // An empty spinner is saved as group 0.
        saveInstanceState.putLong("idGroup",
                groupView.getSelectedItem() == null ? 0L : groupView.getSelectedItemId());
        saveInstanceState.putBoolean("ActionBarRefresh", actionBarRefresh);

        ButtonContact button = contactButton;
        saveInstanceState.putString("IdContact", button.getContactUri());
        saveInstanceState.putString("thumbnailUri", button.getThumbnailUri());
        // The picker uri is saved only when one is set; onRestoreInstanceState restores it only
        // when the stored string is non-empty.
        Uri dataResult = button.initialUri;
        if (dataResult != null) {
            saveInstanceState.putString("dataResult", dataResult.toString());
        }

        EditTextPlace place = placePicker;
        MapBounds bounds = place.place;
        // The bounds go under the same SW and NE corner keys that the place-picker result carries.
        if (bounds != null) {
            saveInstanceState.putDouble("dbl_NE_Latitude", bounds.northEast.latitude);
            saveInstanceState.putDouble("dbl_NE_Longitude", place.place.northEast.longitude);
            saveInstanceState.putDouble("dbl_SW_Latitude", place.place.southWest.latitude);
            saveInstanceState.putDouble("dbl_SW_Longitude", place.place.southWest.longitude);
        }

        birthDate.dateValue.writeToBundle("Birth", saveInstanceState);
        baptismDate.dateValue.writeToBundle("Bapt", saveInstanceState);

        // Both triples of the date range are saved under DIS and DIS2 prefixes and rebuilt from
        // those keys in onRestoreInstanceState.
        DateRangeState state = dateState;
        saveInstanceState.putLong("DIS__id", state.rangeId);
        state.startDate.writeToBundle("DIS_Ini", saveInstanceState);
        state.endDate.writeToBundle("DIS_End", saveInstanceState);
        saveInstanceState.putLong("DIS2__id", state.secondRangeId);
        state.secondStartDate.writeToBundle("DIS2_Ini", saveInstanceState);
        state.secondEndDate.writeToBundle("DIS2_End", saveInstanceState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }

        // restoreDates also brings back favorite and groupId, which the group loader then uses to
        // pick the spinner row.
        restoreDates(savedInstanceState);

        ButtonContact button = contactButton;
        String contactUri = savedInstanceState.getString("IdContact");
        String thumbnailUri = savedInstanceState.getString("thumbnailUri");
        button.updateUris(AppUtils.parseUri(contactUri), AppUtils.parseUri(thumbnailUri));
        String dataResult = savedInstanceState.getString("dataResult");
        if (!StringUtils.isEmpty(dataResult)) {
            button.initialUri = Uri.parse(dataResult);
        }
        placePicker.restorePlace(savedInstanceState);

        actionBarRefresh = savedInstanceState.getBoolean("ActionBarRefresh", false);

        // dateState is rebuilt from the DIS and DIS2 keys, and the notes and click targets are
        // refreshed to match the restored range.
        dateState = new DateRangeState();
        dateState.rangeId = savedInstanceState.getLong("DIS__id");
        dateState.startDate = new DateValue("DIS_Ini", savedInstanceState);
        dateState.endDate = new DateValue("DIS_End", savedInstanceState);
        dateState.secondRangeId = savedInstanceState.getLong("DIS2__id");
        dateState.secondStartDate = new DateValue("DIS2_Ini", savedInstanceState);
        dateState.secondEndDate = new DateValue("DIS2_End", savedInstanceState);
        updateDateNotes();
        setupDateLinks();
    }

    /**
     * Hides all three notes and then shows at most one: an end date earlier than six months before
     * today shows the inactive note; with no end date, a start date shows "(start)"; with neither,
     * a checked disfellowshipped box shows the active note. An end date within the last six
     * months, or later, shows no note.
     */
    public final void updateDateNotes() {

        iniNoteText.setVisibility(View.GONE);
        endNoteText.setVisibility(View.GONE);
        activeNoteText.setVisibility(View.GONE);

        if (!dateState.endDate.isEmpty()) {
            // The cutoff is today moved back six months, and only an end date before it counts.
            DateValue fewMonthsAgo = StringUtils.getToday();
            fewMonthsAgo.addMonths(-6);

            if (dateState.endDate.isBefore(fewMonthsAgo)) {
                endNoteText.setText(StringUtils.formatTemplate(this,
                        getString(R.string.inactive), dateState.endDate.formatDate(contextActivity)));
                endNoteText.setVisibility(View.VISIBLE);
            }
        } else if (!dateState.startDate.isEmpty()) {
            iniNoteText.setText("(".concat(
                    dateState.startDate.formatDate(contextActivity)).concat(")"));
            iniNoteText.setVisibility(View.VISIBLE);
        } else if (disfellowshippedCheck.isChecked()) {
            activeNoteText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the disfellowshipped box and routes clicks on it (listener mode 1) and on each of
     * the three notes (mode 0) to PublisherSaveClickListener.
     */
    public final void setupDateLinks() {

        disfellowshippedCheck.setEnabled(true);
        disfellowshippedCheck.setOnClickListener(new PublisherSaveClickListener(this, 1));

        PublisherSaveClickListener dateClick = new PublisherSaveClickListener(this, 0);
        iniNoteText.setOnClickListener(dateClick);
        endNoteText.setOnClickListener(dateClick);
        activeNoteText.setOnClickListener(dateClick);
    }

    /**
     * Closes with RESULT_OK, returning the saved id (the new row id after an insert), the full
     * name built from the three name fields, favorite as 1 or 0, and the refresh flag.
     */
    public final void returnResult() {

        Intent intent = new Intent();
        intent.putExtra("ActionBarRefresh", actionBarRefresh);
        intent.putExtra("_id", personId);
        intent.putExtra("FullName", AppUtils.formatFullName(contextActivity,
                firstNameEdit.getText().toString(),
                middleNameEdit.getText().toString(),
                lastNameEdit.getText().toString()));
        intent.putExtra("Favorite", favorite ? 1 : 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Request codes that route results in onActivityResult and onRequestPermissionsResult;
     * CONTACTS is used by both callbacks, so each value must stay distinct.
     */
    static final class RequestCodes {

        static final int CONTACTS = 78;
        static final int POST_NOTIFICATIONS = 1928;
        static final int REFRESH_CONTACT = 780;
        static final int PLACE_PICK = 627;
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm for one day before one month after baptism, or cancels this
     * publisher's alarm when isReminderNeeded says no. Example: a baptism on the 10th gives a
     * reminder on the 9th of the next month; if that moment has already passed, the alarm fires
     * five seconds from now instead. Returns true whenever a reminder was due, even if setting it
     * failed and was reported.
     */
    public static boolean scheduleAlarm(Context context, long personId,
                                        DateValue baptismDate, boolean inactive) {

        if (isReminderNeeded(baptismDate, inactive)) {
            DateValue remindDate = baptismDate.copy();
            remindDate.addMonths(1);
            remindDate.addDays(-1);

            long remindDateValue = remindDate.toCalendar().getTimeInMillis();
            Calendar nowData = Calendar.getInstance();
            if (remindDateValue < nowData.getTimeInMillis()) {
                remindDateValue = nowData.getTimeInMillis() + 5000;
            }

            // FLAG_UPDATE_CURRENT together with a matching PendingIntent means setting the alarm
            // again replaces this publisher's earlier alarm instead of adding a second one.
            PendingIntent alarmIntent = createAlarmIntent(context, personId,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                        Context.ALARM_SERVICE);
                // AlarmManager.set may deliver later than the requested time on newer Android
                // releases, where it is not exact.
                alarmManager.set(AlarmManager.RTC_WAKEUP, remindDateValue, alarmIntent);
            } catch (Exception ex) {
                ErrorHandler.handleException(ex, context);
            }
            return true;
        } else {
            cancelAlarm(personId, context);
            return false;
        }
    }

    /**
     * Compares baptism plus one month plus one day with today, first by year, then month, then
     * day, so a reminder is due while today is on or before that day. It is never due for an empty
     * date or an inactive person. Example: a baptism on the 10th stays due through the 11th of the
     * next month.
     */
    public static boolean isReminderNeeded(DateValue baptismDate, boolean inactive) {

        if (baptismDate.isEmpty()) {
            return false;
        }

        DateValue monthLaterDate = baptismDate.copy();
        monthLaterDate.addMonths(1);
        monthLaterDate.addDays(1);
        DateValue todayDate = StringUtils.getToday();

        return (monthLaterDate.year > todayDate.year ||
                (monthLaterDate.year == todayDate.year &&
                        monthLaterDate.month > todayDate.month) ||
                (monthLaterDate.year == todayDate.year &&
                        monthLaterDate.month == todayDate.month &&
                        monthLaterDate.day >= todayDate.day))
                && !inactive;
    }

    /**
     * Rebuilds the PendingIntent with the same component, action, category and request code as
     * createAlarmIntent, so AlarmManager can match and cancel the alarm; the PendingIntent itself
     * is then cancelled as well.
     */
    public static void cancelAlarm(long personId, Context context) {

        PendingIntent alarmIntent = createAlarmIntent(context, personId,
                PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
        } catch (Exception ex) {
            ErrorHandler.handleException(ex, context);
        }
    }

    /**
     * After the publishers row is deleted: removes the rows that hang off the publisher (its
     * reports, pioneer applications and disfellowshipped ranges), which SQLite only cascades when
     * foreign keys are on.
     */
    public static void onPublisherDeleted(long publisherId, SQLiteDatabase db) {
        // A single argument array serves all three deletes, each keyed on idPublisher.
        String[] args = {String.valueOf(publisherId)};
        db.delete("reports", "idPublisher = ?", args);
        db.delete("applications", "idPublisher = ?", args);
        db.delete("disfellowshipped", "idPublisher = ?", args);
    }

    /**
     * Builds the broadcast to AlarmReceiver carrying idPublisher. The request code combines a
     * fixed base with personId, tying the PendingIntent to this publisher, and from API 23
     * FLAG_IMMUTABLE is added to the flags the caller passes.
     */
    public static PendingIntent createAlarmIntent(final Context context, final long personId,
                                                  final int intentFlag) {

        Intent alarm = new Intent(context, AlarmReceiver.class);
        final String ALARM_ACTION = "com.service.newlybaptized.notify";
        alarm.setAction(ALARM_ACTION);
        alarm.addCategory(Intent.CATEGORY_DEFAULT);
        alarm.putExtra("idPublisher", personId);
        return PendingIntent.getBroadcast(context,
                AppUtils.combineHash(410000, personId),
                alarm, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? intentFlag | PendingIntent.FLAG_IMMUTABLE : intentFlag);
    }

    /**
     * Reads favorite, groupId and both dates from a bundle in the key layout onSaveInstanceState
     * writes, then redraws the two date views so they show the read values.
     */
    public final void restoreDates(Bundle savedInstanceState) {
        favorite = AppUtils.isFlagSet(savedInstanceState.getInt("Favorite"));
        groupId = savedInstanceState.getLong("idGroup");
        birthDate.dateValue = new DateValue("Birth", savedInstanceState);
        birthDate.updateView();
        baptismDate.dateValue = new DateValue("Bapt", savedInstanceState);
        baptismDate.updateView();
    }

    /**
     * Fills every form field from a publisher bundle; onCreate passes the launch extras for new
     * and existing records alike.
     */
    public final void loadFields(Bundle publisherBundle) {

        restoreDates(publisherBundle);
        String contactUri = publisherBundle.getString("IdContact");
        String thumbnailUri = publisherBundle.getString("thumbnailUri");
        contactButton.updateUris(AppUtils.parseUri(contactUri),
                AppUtils.parseUri(thumbnailUri));
        firstNameEdit.setText(publisherBundle.getString("FirstName"));
        middleNameEdit.setText(publisherBundle.getString("MiddleName"));
        lastNameEdit.setText(publisherBundle.getString("LastName"));

        // Pioneer values 1 to 4 check exactly one box, in the same order getPioneerType reads them
        // back; any other value, including a missing key (0), leaves all four unchecked.
        int pioneerType = publisherBundle.getInt("Pioneer");
        publisherCheck.setChecked(false);
        regularPioneerCheck.setChecked(false);
        auxiliaryPioneerCheck.setChecked(false);
        specialPioneerCheck.setChecked(false);
        switch (pioneerType) {
            case 1:
                publisherCheck.setChecked(true);
                break;
            case 2:
                regularPioneerCheck.setChecked(true);
                break;
            case 3:
                auxiliaryPioneerCheck.setChecked(true);
                break;
            case 4:
                specialPioneerCheck.setChecked(true);
                break;
        }

        servantCheck.setChecked(AppUtils.isFlagSet(publisherBundle.getInt("Servant")));
        elderCheck.setChecked(AppUtils.isFlagSet(publisherBundle.getInt("Elder")));
        anointedCheck.setChecked(AppUtils.isFlagSet(publisherBundle.getInt("Anointed")));
        disfellowshippedCheck.setChecked(
                AppUtils.isFlagSet(publisherBundle.getInt("disfellowshipped")));

        // Number is shown only when the key is present, so a stored 0 still appears while a
        // missing number leaves the field empty.
        if (publisherBundle.containsKey("Number")) {
            numberEdit.setText(String.valueOf(publisherBundle.getInt("Number")));
        } else {
            numberEdit.getText().clear();
        }

        // SexMF defaults to -1, so a missing value checks neither radio; 1 checks male and 0
        // checks female.
        sexMaleRadio.setChecked(publisherBundle.getInt("SexMF", -1) == 1);
        sexFemaleRadio.setChecked(publisherBundle.getInt("SexMF", -1) == 0);
        deafCheck.setChecked(AppUtils.isFlagSet(publisherBundle.getInt("Deaf")));
        blindCheck.setChecked(AppUtils.isFlagSet(publisherBundle.getInt("Blind")));
        incarceratedCheck.setChecked(
                AppUtils.isFlagSet(publisherBundle.getInt("Incarcerated")));
        disabledCheck.setChecked(AppUtils.isFlagSet(publisherBundle.getInt("Disabled")));
        constructionServantCheck.setChecked(
                AppUtils.isFlagSet(publisherBundle.getInt("ConstructionServant")));
        // The construction servant box is only ever made visible here, never hidden, so when
        // unchecked its visibility stays as the layout sets it.
        if (constructionServantCheck.isChecked()) {
            constructionServantCheck.setVisibility(View.VISIBLE);
        }

        phoneMobileEdit.setText(publisherBundle.getString("PhoneMobile"));
        phoneHomeEdit.setText(publisherBundle.getString("PhoneHome"));
        phoneWorkEdit.setText(publisherBundle.getString("PhoneWork"));
        emailEdit.setText(publisherBundle.getString("Email"));
        emergencyNameEdit.setText(publisherBundle.getString("EmergencyName"));
        emergencyContactEdit.setText(publisherBundle.getString("EmergencyContact"));

        placePicker.setText(publisherBundle);
        notesEdit.setText(publisherBundle.getString("Notes"));
    }

    /**
     * Dispatches on loader id: 0 hands the group cursor to the adapter and selects groupId, and 1
     * fills dateState from the range cursor.
     */
    @Override
    public final void onLoadFinished(final AsyncLoader loader, final Object data) {

        Cursor cursor = (Cursor) data;

        if (loader.id == 0) {
            groupAdapter.swapCursor(cursor);

            // Walks the group rows to find the one whose _id equals groupId and selects its
            // position; with groupId 0 or no rows the spinner is set to INVALID_POSITION, and when
            // no row matches no selection is made.
            if (groupId != 0 &&
                    cursor != null && cursor.moveToFirst()) {
                do {
                    if (groupId == cursor.getLong(cursor.getColumnIndex("_id"))) {
                        groupSpinner.setSelection(cursor.getPosition());
                        break;
                    }
                } while (cursor.moveToNext());
            } else {
                groupSpinner.setSelection(AdapterView.INVALID_POSITION);
            }
        } else if (loader.id == 1) {
            // The range is read only from a cursor already positioned on its first row; otherwise
            // rangeId -1 with empty dates marks that no range is stored.
            if (cursor != null && cursor.isFirst()) {
                dateState.rangeId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                dateState.startDate = new DateValue(cursor, "Ini");
                dateState.endDate = new DateValue(cursor, "End");
            } else {
                dateState.rangeId = -1;
                dateState.startDate = new DateValue();
                dateState.endDate = new DateValue();
            }
            // The second triple starts from the same rangeId and from copies of the loaded dates.
            dateState.secondRangeId = dateState.rangeId;
            dateState.secondStartDate = dateState.startDate.copy();
            dateState.secondEndDate = dateState.endDate.copy();
            updateDateNotes();
            setupDateLinks();
        }
    }

    /**
     * Both loader ids are served by GroupCursorLoader, which receives the id, the open database
     * and the args bundle (idPublisher for id 1, none for id 0).
     */
    @Override
    public final AsyncLoader onCreateLoader(int id, Bundle bundle) {
        return new GroupCursorLoader(this, id, getDatabase(), bundle);
    }

    /**
     * The group adapter is the only holder of a loader cursor, so it alone is released here.
     */
    @Override
    public final void onLoaderReset() {
        groupAdapter.swapCursor(null);
    }

    /**
     * Returns 1 to 4 for the first checked box in the order publisher, regular, auxiliary,
     * special, or 0 when none is checked, matching the values loadFields reads.
     */
    public final int getPioneerType() {
        return publisherCheck.isChecked() ? 1 :
                regularPioneerCheck.isChecked() ? 2 :
                        auxiliaryPioneerCheck.isChecked() ? 3 :
                                specialPioneerCheck.isChecked() ? 4 : 0;
    }

    public final boolean finishIfUnchanged() {

        // Any difference from the launch extras counts. The group counts only when the spinner has
        // a selection or the extras had idGroup, and then the selected id is compared with the
        // stored one (default 0). Number compares the parsed field with the stored int (default
        // 0), each sex radio is compared with SexMF (default -1, neither), and the place compares
        // the bounds read back from the extras.
        boolean changed =
                AppUtils.isTextChanged(firstNameEdit, "FirstName", arguments)
                        || AppUtils.isTextChanged(middleNameEdit, "MiddleName", arguments)
                        || AppUtils.isTextChanged(lastNameEdit, "LastName", arguments)
                        || !StringUtils.equalsNullSafe(
                        contactButton.getContactUri(), arguments.getString("IdContact"))
                        || !StringUtils.equalsNullSafe(
                        contactButton.getThumbnailUri(), arguments.getString("thumbnailUri"))
                        || AppUtils.isCheckBoxChanged(disabledCheck, "Disabled", arguments)
                        || AppUtils.isCheckBoxChanged(constructionServantCheck, "ConstructionServant", arguments)
                        || getPioneerType() != arguments.getInt("Pioneer")
                        || ((groupSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION
                        || arguments.containsKey("idGroup"))
                        && groupSpinner.getSelectedItemId() != arguments.getLong("idGroup", 0))
                        || AppUtils.isCheckBoxChanged(servantCheck, "Servant", arguments)
                        || AppUtils.isCheckBoxChanged(elderCheck, "Elder", arguments)
                        || AppUtils.isCheckBoxChanged(anointedCheck, "Anointed", arguments)
                        || AppUtils.isCheckBoxChanged(disfellowshippedCheck, "disfellowshipped", arguments)
                        || AppUtils.isDateChanged(birthDate, "Birth", arguments)
                        || AppUtils.isDateChanged(baptismDate, "Bapt", arguments)
                        || AppUtils.getIntValue(numberEdit) != arguments.getInt("Number")
                        || sexMaleRadio.isChecked() != (arguments.getInt("SexMF", -1) == 1)
                        || sexFemaleRadio.isChecked() != (arguments.getInt("SexMF", -1) == 0)
                        || AppUtils.isCheckBoxChanged(deafCheck, "Deaf", arguments)
                        || AppUtils.isCheckBoxChanged(blindCheck, "Blind", arguments)
                        || AppUtils.isCheckBoxChanged(incarceratedCheck, "Incarcerated", arguments)
                        || AppUtils.isTextChanged(phoneMobileEdit, "PhoneMobile", arguments)
                        || AppUtils.isTextChanged(phoneHomeEdit, "PhoneHome", arguments)
                        || AppUtils.isTextChanged(phoneWorkEdit, "PhoneWork", arguments)
                        || AppUtils.isTextChanged(emailEdit, "Email", arguments)
                        || AppUtils.isTextChanged(emergencyNameEdit, "EmergencyName", arguments)
                        || AppUtils.isTextChanged(emergencyContactEdit, "EmergencyContact", arguments)
                        || AppUtils.isTextChanged(placePicker.streetText, "Street", arguments)
                        || AppUtils.isTextChanged(placePicker.cityText, "City", arguments)
                        || (placePicker.place == null ? EditTextPlace.readPlace(arguments) != null :
                        !placePicker.place.equals(EditTextPlace.readPlace(arguments)))
                        || AppUtils.isTextChanged(notesEdit, "Notes", arguments);

        // With changes, a discard prompt appears and false is returned; yes goes to
        // PublisherDialogListener mode 1, while no only dismisses the prompt and leaves the form
        // open.
        if (changed) {
            new AlertDialog.Builder(this)
                    .setTitle(getTitle())
                    .setIcon(AppUtils.getTintedIcon(this, R.drawable.ic_warning))
                    .setMessage(R.string.message_discard_changes)
                    .setPositiveButton(R.string.button_yes,
                            new PublisherDialogListener(this, 1))
                    .setNegativeButton(R.string.button_no, null)
                    .show();
            return false;
        } else {
            // Without changes the screen closes at once, still passing ActionBarRefresh so a group
            // created here is reported.
            Intent intent = new Intent();
            intent.putExtra("ActionBarRefresh", actionBarRefresh);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return true;
        }
    }

    /**
     * Validates, gathers every field into ContentValues through buildPublisherValues, then inserts
     * or updates. A new record takes its id from insertPublisher together with dateState, and -1
     * counts as failure; any exception is shown and yields false.
     */
    public final boolean saveRecord(boolean checkPermission) {

        try {
            if (validateInput(checkPermission)) {
                AttendanceDatabase database = getDatabase();
                String firstName = firstNameEdit.getText().toString();
                String middleName = middleNameEdit.getText().toString();
                String lastName = lastNameEdit.getText().toString();
                String contactUri = contactButton.getContactUri();
                String thumbnailUri = contactButton.getThumbnailUri();
                AdapterView groupView = groupSpinner;
                // An empty spinner is stored as group 0, the same rule onSaveInstanceState uses.
                long idGroup = groupView.getSelectedItem() == null ? 0L : groupView.getSelectedItemId();
                int favorite = this.favorite ? 1 : 0;
                int pioneer = getPioneerType();
                int servant = servantCheck.isChecked() ? 1 : 0;
                int elder = elderCheck.isChecked() ? 1 : 0;
                DateValue birthDate = this.birthDate.getDate();
                boolean male = sexMaleRadio.isChecked();
                boolean female = sexFemaleRadio.isChecked();
                int deaf = deafCheck.isChecked() ? 1 : 0;
                int blind = blindCheck.isChecked() ? 1 : 0;
                int incarcerated = incarceratedCheck.isChecked() ? 1 : 0;
                DateValue baptismDate = this.baptismDate.getDate();
                int anointed = anointedCheck.isChecked() ? 1 : 0;
                int disfellowshipped = disfellowshippedCheck.isChecked() ? 1 : 0;
                int disabled = disabledCheck.isChecked() ? 1 : 0;
                int constructionServant = constructionServantCheck.isChecked() ? 1 : 0;
                String phoneMobile = phoneMobileEdit.getText().toString();
                String phoneHome = phoneHomeEdit.getText().toString();
                String phoneWork = phoneWorkEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String emergencyName = emergencyNameEdit.getText().toString();
                String emergencyContact = emergencyContactEdit.getText().toString();
                EditTextPlace placePicker = this.placePicker;
                String number = numberEdit.getText().toString();
                String notes = notesEdit.getText().toString();

                ContentValues values = AttendanceDatabase.buildPublisherValues(
                        firstName, middleName, lastName, contactUri, thumbnailUri, idGroup,
                        favorite, pioneer, servant, elder, birthDate, male, female, deaf, blind,
                        incarcerated, baptismDate, anointed, disfellowshipped, disabled,
                        constructionServant, phoneMobile, phoneHome, phoneWork,
                        email, emergencyName, emergencyContact, placePicker, number, notes);

                if (isNew) {
                    personId = getDatabase().insertPublisher(values, dateState);
                    return personId != -1;
                } else {
                    database = getDatabase();
                    long personId = this.personId;

                    // When hasValidBaptism holds, TurnedOffNotif is written as NULL in the same
                    // update.
                    if (hasValidBaptism()) {
                        values.putNull("TurnedOffNotif");
                    }

                    // The range and the shortcuts are saved only after the publishers row update
                    // succeeds; otherwise false is returned with nothing else written.
                    boolean updated = database.updateById("publishers", values, personId);
                    if (updated) {
                        database.saveDisfellowshipped(personId, dateState);
                        database.refreshShortcuts();
                    }
                    return updated;
                }
            }
        } catch (Exception ex) {
            ErrorHandler.showActivityError(ex, this);
        }
        return false;
    }

    /**
     * New records always pass. For existing ones it returns false when the edited date equals the
     * stored YearBapt/MonthBapt/DayBapt, or when it is empty while the stored year is at most
     * 1870. A stored day 0 with a year above 1870 is first read as day 1, so it matches an edited
     * day 1 in the same month and year.
     */
    public final boolean hasValidBaptism() {

        if (isNew) {
            return true;
        }
        DateValue baptismDate = this.baptismDate.getDate();
        int baptYear = arguments.getInt("YearBapt");
        int baptMonth = arguments.getInt("MonthBapt");
        int baptDay = arguments.getInt("DayBapt");
        if (baptDay == 0 && baptYear > 1870) {
            baptDay = 1;
        }
        return !(baptismDate.isEmpty() && ((baptDay == 1 && baptMonth == 0 && baptYear == 1870) || baptYear <= 1870)) &&
                !(baptismDate.day == baptDay && baptismDate.month == baptMonth && baptismDate.year == baptYear);
    }

    /**
     * The first name must be non-empty; each date validator receives the running result, and any
     * failure makes the whole result false.
     */
    public final boolean validateInput(boolean checkPermission) {

        boolean valid = AppUtils.validateNotEmpty(firstNameEdit, this);

        if (!birthDate.validate(valid, false)) {
            valid = false;
        }
        if (!baptismDate.validate(valid, false)) {
            valid = false;
        }

        // With checkPermission, a due reminder without permission to post notifications shows a
        // request dialog (yes goes to PublisherDialogListener mode 0) and reports invalid, so
        // nothing is saved yet; a POST_NOTIFICATIONS permission result then saves without this
        // check.
        if (valid && checkPermission &&
                isReminderNeeded(baptismDate.getDate(), disabledCheck.isChecked())) {
            if (!AppUtils.canPostNotifications(this)) {
                new AlertDialog.Builder(this)
                        .setIcon(AppUtils.getTintedIcon(this, R.drawable.ic_warning))
                        .setTitle(R.string.title_permission_request)
                        .setMessage(R.string.permission_notifications)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes,
                                new PublisherDialogListener(this, 0))
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Opens the database on first use and reuses it until onDestroy closes it.
     */
    public final AttendanceDatabase getDatabase() {

        if (database == null) {
            database = new AttendanceDatabase(this, false);
            database.openDatabase();
        }

        return database;
    }

    /**
     * Opens the range editor prefilled from dateState. With fillToday, today goes into the start
     * field when no start date is stored, otherwise into the end field when no end date is stored.
     */
    public static void showDateDialog(final PublisherSaveActivity activity,
                                      final boolean fillToday) {

        View dateView = AppUtils.inflateLayout(activity, R.layout.dialog_date);
        final EditTextDate startEdit = (EditTextDate) dateView.findViewById(R.id.startEdit);
        final EditTextDate endEdit = (EditTextDate) dateView.findViewById(R.id.endEdit);

        if (!activity.dateState.startDate.isEmpty()) {
            startEdit.setDate(activity.dateState.startDate);
        }
        if (!activity.dateState.endDate.isEmpty()) {
            endEdit.setDate(activity.dateState.endDate);
        }
        if (fillToday) {
            if (activity.dateState.startDate.isEmpty()) {
                startEdit.dateValue = StringUtils.getToday();
                startEdit.updateView();
            } else if (activity.dateState.endDate.isEmpty()) {
                endEdit.dateValue = StringUtils.getToday();
                endEdit.updateView();
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(AppUtils.getTintedIcon(activity, R.drawable.ic_menu_return))
                .setTitle(R.string.label_date)
                .setView(dateView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.title_share, null)
                .setCancelable(false)
                .create();

        // The button listeners are replaced only after show(), because getButton returns null
        // before then; replacing them stops OK from dismissing the dialog by itself, so
        // DateDialogSaveListener decides when it closes.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new DateDialogSaveListener(activity, startEdit, endEdit, dialog));
        // The neutral share button passes the end field before the start field to
        // ShareReportListener.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                new ShareReportListener(activity, endEdit, startEdit));
    }
}
