/*
 * Exercises publisher features reached from the publisher list, the publisher form, MainActivity's
 * drawer and AlarmReceiver, against the app's own database and Robolectric's system-service
 * shadows. Helpers seed publishers through AttendanceDatabase.savePublisher and read single values
 * back with SQL. The UI is driven by starting activities and clicking, then calling idle so
 * background threads and the main looper finish. Picker flows follow one pattern: the caller's
 * for-result intent is started as a second activity, rows are checked, the FAB is pressed, and the
 * picker's result intent is handed back to the caller. Two small content providers answer contact
 * queries.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.model.DateValue;
import app.report.AttendanceDatabase;
import com.service.common.widgets.EditTextDate;
import com.service.secretary.preferences.GeneralPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Publisher jobs beside the list: favourites, groups, contacts, reminders, applications, ranges, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class PublisherExtrasTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a publisher the way the import does (AttendanceDatabase.savePublisher); returns its id. */
    static long addPublisher(String first, String phone, DateValue baptism) {
        // Each call uses a new AttendanceDatabase, which is flushed and closed before the id is
        // read, so value sees the saved row.
        AttendanceDatabase db = new AttendanceDatabase(app(), false);
        db.openDatabase();
        db.savePublisher(null, first, null, "Berg", null, null, 0L, 0, 0, 0, new DateValue(), 2, baptism,
                0, 0, 0, phone, null, null, first + "@example.org", null, null, null, null, null);
        db.flushAndClose();
        // The new row's id is taken as the largest _id, which holds as long as nothing else
        // inserts between the save and this query.
        return Long.parseLong(value("SELECT max(_id) FROM publishers"));
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row or the
     * value is SQL NULL; the polling loops rely on that null.
     */
    static String value(String sql) {
        AttendanceDatabase db = new AttendanceDatabase(app(), true);
        db.openDatabase();
        try (Cursor c = db.database.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Try-with-resources closes the cursor before this finally closes the database.
            db.flushAndClose();
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the loaders' and tasks' threads run (real time) and the main looper deliver their results. */
    static void idle() {
        // Ten rounds of a 20 ms sleep and a main-looper idle, about 200 ms of real time; an
        // interrupt becomes an AssertionError so the test fails instead of going on.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The publisher list of the activity, once its loader has delivered the rows. */
    static ListView list(PublisherListActivity activity, int rows) {
        ListView list = activity.pagerAdapter.listFragment.getListView();
        // Waits up to 100 idle calls, about 20 s, until the adapter holds at least rows entries;
        // it does not fail by itself when fewer arrive.
        for (int i = 0; i < 100 && list.getCount() < rows; i++) {
            idle();
        }
        // populateItems makes the ListView build its row views, so findViewById on the list and
        // clicks on rows work.
        shadowOf(list).populateItems();
        return list;
    }

    /** Checks the rows of the given ids in a multi-selection list and presses its FAB. */
    static void pick(PublisherListActivity activity, int rows, long... ids) {
        ListView list = list(activity, rows);
        // Every position whose id is in ids gets checked; ids with no row are ignored, and other
        // rows keep their state.
        for (int i = 0; i < list.getCount(); i++) {
            for (long id : ids) {
                if (list.getItemIdAtPosition(i) == id) {
                    list.setItemChecked(i, true);
                }
            }
        }
        // addButton is the FAB that returns the checked rows.
        activity.addButton.performClick();
        idle();
    }

    static AlertDialog dialog() {
        // The cast assumes the latest dialog is an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    // A9 + A37: the star in the list row marks a favourite, which becomes a launcher shortcut
    // to the publisher's details; the star again removes both.
    @Test
    public void favouriteStarFlipsTheFlagAndTheShortcut() {
        long id = addPublisher("Anna", "555-0101", new DateValue());
        PublisherListActivity activity = start(PublisherListActivity.class, new Intent());
        // findViewById on the list returns the first star view among the built rows.
        View star = list(activity, 2).findViewById(R.id.value_favorite);
        star.performClick();
        // The click alone updates the Favorite column and adds exactly one dynamic shortcut, which
        // targets PublisherDetailActivity with the row id in _id.
        assertEquals("1", value("SELECT Favorite FROM publishers WHERE _id=" + id));
        List<ShortcutInfo> shortcuts = app().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getIntent();
        assertEquals(PublisherDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(id, target.getLongExtra("_id", 0));

        // the list reloads with the new flag before the star is pressed again
        ListView list = list(activity, 2);
        // Polls up to 50 idles while row 1's cursor still shows Favorite 0, so the second click
        // acts on the reloaded row.
        for (int i = 0; i < 50 && ((Cursor) list.getItemAtPosition(1)).getInt(
                ((Cursor) list.getItemAtPosition(1)).getColumnIndexOrThrow("Favorite")) == 0; i++) {
            idle();
        }
        star = list(activity, 2).findViewById(R.id.value_favorite);
        star.performClick();
        assertEquals("0", value("SELECT Favorite FROM publishers WHERE _id=" + id));
        assertEquals(0, app().getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }

    // A8 + A37: deleting the only favourite from its page takes its launcher shortcut along.
    @Test
    public void deletingTheFavouriteRemovesItsShortcut() {
        long id = addPublisher("Anna", "555-0101", new DateValue());
        PublisherListActivity activity = start(PublisherListActivity.class, new Intent());
        list(activity, 2).findViewById(R.id.value_favorite).performClick();
        ShortcutManager shortcuts = app().getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getDynamicShortcuts().size());
        // The detail page is started from the shortcut's own intent, so that intent is checked
        // too; deleting through the menu and confirming removes both the row and the shortcut.
        PublisherDetailActivity detail = start(PublisherDetailActivity.class, shortcuts.getDynamicShortcuts().get(0).getIntent());
        shadowOf(detail).clickMenuItem(R.id.menuDelete);
        idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, value("SELECT _id FROM publishers WHERE _id=" + id));
        assertEquals(0, shortcuts.getDynamicShortcuts().size());
    }

    // A37: the launcher's static "Reports" shortcut opens the list of the month's reports.
    @Test
    public void reportsShortcutOpensTheMonthReports() throws Exception {
        XmlResourceParser xml = app().getResources().getXml(R.xml.shortcuts);
        // Skips parser events until the first element named intent; getName gives null for text
        // and document events, which equals treats as no match.
        while (!"intent".equals(xml.getName())) {
            xml.next();
        }
        // Attributes are read in the android namespace, as shortcut XML writes them.
        String ns = "http://schemas.android.com/apk/res/android";
        Intent shortcut = new Intent(xml.getAttributeValue(ns, "action"))
                .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
        assertEquals(PublisherListActivity.class.getName(), shortcut.getComponent().getClassName());
        PublisherListActivity activity = start(PublisherListActivity.class, shortcut);
        // The shortcut's intent alone must yield list mode 2 and pager option 10.
        assertEquals(2, activity.listMode);
        assertEquals(10, activity.pagerAdapter.option);
    }

    // A10: settings' group list: a new group, then publishers picked into it (request 1016).
    @Test
    public void newGroupAndAssignPublishers() {
        long id = addPublisher("Carl", "555-0103", new DateValue());
        PublisherListActivity activity = start(PublisherListActivity.class, new Intent());
        shadowOf(activity).clickMenuItem(R.id.menu_groups);
        idle();
        // The neutral button of the group list opens the name entry; the padded name is stored
        // trimmed, as the query for 'North' shows.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog entry = dialog();
        ((TextView) entry.findViewById(R.id.entry)).setText(" North ");
        click(entry, DialogInterface.BUTTON_POSITIVE);
        String groupId = value("SELECT _id FROM publishers_groups WHERE Name='North'");
        assertNotNull(groupId);

        // Item 0 opens the new group, whose entry icon starts a picker for a result that carries
        // the group id in IdParent.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        dialog().findViewById(R.id.entry_icon).performClick();
        idle();
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Long.parseLong(groupId), pickIntent.getLongExtra("IdParent", 0));
        PublisherListActivity picker = start(PublisherListActivity.class, pickIntent);
        pick(picker, 2, id);
        // The picker's own result intent is fed back to the list, which writes the group id into
        // the picked publisher's idGroup.
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(groupId, value("SELECT idGroup FROM publishers WHERE _id=" + id));
    }

    /** A contacts provider with one contact, for the contact lookups of the import. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query, whatever the URI, with one row built from the requested projection:
         * _id is 7, lookup is key7, and any other column is the photo URI; insert, update and
         * delete change nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals("_id") ? "7" : projection[i].equals("lookup") ? "key7"
                        : "content://com.android.contacts/contacts/7/photo";
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A contact whose one data row is its home address; the rows the app inserts are kept. */
    public static class ContactWithAddress extends Contacts {
        /**
         * Static, so the test can read the rows the app inserted; each insert returns the URI with
         * the running count appended.
         */
        static final List<ContentValues> inserted = new java.util.ArrayList<>();
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Only paths that start with /data get the address row; other queries fall back to the
            // parent's single contact.
            if (!uri.getPath().startsWith("/data")) {
                return super.query(uri, projection, s, a, o);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // In ContactsContract data rows, data4 and data7 of a postal address are the
                // street and the city; every other requested column is null.
                row[i] = projection[i].equals("raw_contact_id") ? "3" : projection[i].equals("mimetype")
                        ? "vnd.android.cursor.item/postal-address_v2" : projection[i].equals("data4") ? "Main St 1"
                        : projection[i].equals("data7") ? "Springfield" : null;
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues v) {
            inserted.add(v);
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }
    }

    // The editor's contact button: a picked contact gets the form's phone it lacks, and no second
    // copy of the address it already has.
    @Test
    public void pickedContactGetsMissingValuesOnly() {
        Robolectric.setupContentProvider(ContactWithAddress.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class).setup().get();
        save.phoneHomeEdit.setText("555-0101");
        save.placePicker.streetText.setText("Main St 1");
        save.placePicker.cityText.setText("Springfield");
        save.contactButton.performClick();
        Intent pick = shadowOf(save).getNextStartedActivityForResult().intent;
        // The returned lookup URI points at the provider's contact; the form already holds the
        // same street and city, so only the phone is inserted, as a data row whose data1 holds the
        // number.
        shadowOf(save).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/key7/7")));
        idle();
        assertEquals(1, ContactWithAddress.inserted.size());
        assertEquals("555-0101", ContactWithAddress.inserted.get(0).getAsString("data1"));
    }

    // A11: menu "import contacts" links each publisher to its phone contact and its photo.
    @Test
    public void importContactsLinksPublishers() {
        long id = addPublisher("Dora", "555-0104", new DateValue());
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PublisherListActivity activity = start(PublisherListActivity.class, new Intent());
        shadowOf(activity).clickMenuItem(R.id.menu_import_contacts);
        // Polls up to 100 idles until thumbnailUri is no longer null.
        for (int i = 0; i < 100 && value("SELECT thumbnailUri FROM publishers WHERE _id=" + id) == null; i++) {
            idle();
        }
        // The contact link is the lookup URI built from the lookup key and the _id the provider
        // returned; the photo URI comes from its other columns.
        assertEquals("content://com.android.contacts/contacts/lookup/key7/7",
                value("SELECT IdContact FROM publishers WHERE _id=" + id));
        assertEquals("content://com.android.contacts/contacts/7/photo",
                value("SELECT thumbnailUri FROM publishers WHERE _id=" + id));
    }

    // A12: saving a newly baptized publisher sets an alarm; it posts the reminder, whose
    // "Turn off" action marks the publisher.
    @Test
    public void newlyBaptizedReminder() throws Exception {
        // A baptism date 10 days back gets an alarm scheduled on save.
        DateValue baptism = new DateValue(System.currentTimeMillis());
        baptism.addDays(-10);
        long id = addPublisher("Emil", "555-0105", baptism);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's saved intent carries the publisher id; it is delivered straight to
        // AlarmReceiver instead of waiting for the alarm to fire.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(id, fired.getLongExtra("idPublisher", 0));
        new AlarmReceiver().onReceive(app(), fired);

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Notification note = null;
        // The last posted notification that has actions is taken as the reminder.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.actions != null) {
                note = n;
            }
        }
        assertNotNull(note);
        assertEquals("Reminder", note.getGroup());
        assertEquals(2, note.actions.length);
        // The second action's intent, delivered to the receiver, sets TurnedOffNotif to 1.
        new AlarmReceiver().onReceive(app(), shadowOf(note.actions[1].actionIntent).getSavedIntent());
        assertEquals("1", value("SELECT TurnedOffNotif FROM publishers WHERE _id=" + id));
    }

    // A12: after a reboot the reminders of the newly baptized are set again.
    @Test
    public void rebootSetsTheRemindersAgain() {
        DateValue baptism = new DateValue(System.currentTimeMillis());
        baptism.addDays(-3);
        long id = addPublisher("Emma", "555-0110", baptism);
        // Cancelling first proves that the alarm found later was set by the boot broadcast and is
        // not left over from the save.
        PublisherSaveActivity.cancelAlarm(id, app());
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        assertEquals(null, alarms.getNextScheduledAlarm());
        new AlarmReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(id, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getLongExtra("idPublisher", 0));
    }

    // A25: list mode 5: the FAB picks publishers whose applications for the month are stored.
    @Test
    public void auxiliaryPioneerApplications() {
        long id = addPublisher("Fritz", "555-0106", new DateValue(2010, 3, 1));
        // ListMode 4 with Option 50; the FAB's picker intent must carry Option 51.
        Intent intent = new Intent().putExtra("ListMode", 4).putExtra("Option", 50);
        PublisherListActivity activity = start(PublisherListActivity.class, intent);
        activity.addButton.performClick();
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(51, pickIntent.getIntExtra("Option", 0));
        PublisherListActivity picker = start(PublisherListActivity.class, pickIntent);
        pick(picker, 2, id);
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // The stored application row has Pioneer 1 for the month and year of the list's monthDate;
        // the reloaded list then shows the publisher at position 1.
        assertEquals(activity.monthDate.month + "/" + activity.monthDate.year,
                value("SELECT Month || '/' || Year FROM applications WHERE Pioneer=1 AND idPublisher=" + id));
        ListView shown = list(activity, 3);
        assertEquals(id, shown.getItemIdAtPosition(1));
    }

    // A26: menu "disfellowshipped": pick a publisher (request 23), enter the range, save.
    @Test
    public void disfellowshippedRange() {
        long id = addPublisher("Gert", "555-0107", new DateValue());
        AttendanceDatabase db = new AttendanceDatabase(app(), false);
        db.openDatabase();
        // A closed 2020–2021 range is stored first, so the open range added below must be sorted
        // ahead of it.
        db.database.execSQL("INSERT INTO disfellowshipped(idPublisher,DayIni,MonthIni,YearIni,DayEnd,MonthEnd,YearEnd) VALUES(?,1,0,2020,1,0,2021)", new Object[] {id});
        db.flushAndClose();
        PublisherListActivity activity = start(PublisherListActivity.class, new Intent());
        shadowOf(activity).clickMenuItem(R.id.menu_disfellowshipped);
        idle();
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker result is built by hand with the _id and FullName extras the list reads.
        Intent picked = new Intent().putExtra("_id", id).putExtra("FullName", "Gert Berg");
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, picked);
        idle();
        AlertDialog range = dialog();
        ((EditTextDate) range.findViewById(R.id.range_start)).setDate(new DateValue(2024, 2, 5));
        click(range, DialogInterface.BUTTON_POSITIVE);
        // Day, month and year are stored as given to DateValue, here 5, 2 and 2024.
        assertEquals("5/2/2024", value("SELECT DayIni || '/' || MonthIni || '/' || YearIni FROM disfellowshipped WHERE YearIni=2024"));
        // the end left empty is an open range: no end date, and the picker lists it first
        assertEquals("1", value("SELECT YearEnd IS NULL AND MonthEnd IS NULL AND DayEnd IS NULL FROM disfellowshipped WHERE YearIni=2024"));
        // The same AttendanceDatabase object is opened again after flushAndClose; the first row of
        // getDisfellowshipped must be the open 2024 range.
        db.openDatabase();
        try (Cursor ranges = db.getDisfellowshipped()) {
            assertTrue(ranges.moveToFirst());
            assertEquals(2024, ranges.getInt(ranges.getColumnIndex("YearIni")));
        } finally {
            db.flushAndClose();
        }
    }

    /** The list that an entry of the dashboard's drawer opens. */
    static PublisherListActivity drawerList(int entry) {
        // Starts MainActivity, waits up to 100 idles for groupList, clicks the given drawer entry,
        // and builds the PublisherListActivity from the intent main queued.
        MainActivity main = start(MainActivity.class, new Intent());
        for (int i = 0; i < 100 && main.groupList == null; i++) {
            idle();
        }
        main.drawerFragment.listView.performItemClick(null, main.drawerFragment.findPositionById(entry), entry);
        return start(PublisherListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    // A27: the reminder list (mode 3) from the drawer's "Remind to report": the FAB's SMS reminder goes to the checked publishers.
    @Test
    public void remindByTextMessage() {
        long a = addPublisher("Hans", "555-0108", new DateValue());
        long b = addPublisher("Ida", "555-0109", new DateValue());
        // Entry -4 yields list mode 3; both publishers are checked, and the FAB opens a dialog
        // whose item 1 leads to the text message.
        PublisherListActivity activity = drawerList(-4);
        assertEquals(3, activity.listMode);
        pick(activity, 3, a, b);
        shadowOf(dialog()).clickOnItem(1);
        idle();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The checked numbers are joined with semicolons in one smsto URI, so one message goes to
        // all recipients.
        assertEquals("smsto:555-0108;555-0109", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);
    }

    // A27: the reminder list's share button of one row: "Share" hands the reminder text to the chooser.
    @Test
    public void remindOneByShare() {
        addPublisher("Jan", "555-0111", new DateValue());
        PublisherListActivity activity = drawerList(-4);
        ListView list = list(activity, 2);
        // The first row's mobile-phone view locates its row two parents up; the last child of that
        // row is the share button.
        View row = list.findViewById(R.id.value_phone_mobile);
        ViewGroup rowView = (ViewGroup) row.getParent().getParent();
        rowView.getChildAt(rowView.getChildCount() - 1).performClick();
        idle();
        AlertDialog choices = dialog();
        // The last item of the choices dialog starts a chooser wrapping an intent whose text is
        // the configured reminder message.
        shadowOf(choices).clickOnItem(choices.getListView().getCount() - 1);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(GeneralPreference.GetMessageRemind(activity), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
