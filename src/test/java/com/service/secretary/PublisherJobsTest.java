/*
 * Robolectric tests drive the publisher list, the publisher page and the publisher form against
 * the app's own database, and check both the screens and the stored rows. The static helpers seed
 * rows straight into the database, build activities from intents, and read back what the views
 * show or what SQL returns. Loaders finish on background threads, so settle() has to run after
 * every action and before every read; the helpers that read views call it themselves. Robolectric
 * records activities started for a result but does not run them, so each test builds the next
 * activity from the recorded intent and hands its result back through receiveResult.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.attendance.StringUtils;
import app.model.DateValue;
import app.report.AttendanceDatabase;
import com.service.common.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A4-A8: the publisher list, adding, viewing, editing and deleting a publisher. */
@RunWith(RobolectricTestRunner.class)
public class PublisherJobsTest {
    /**
     * View id looked up inside each list row to find the text view holding the publisher's full
     * name; rows() and openDetail() rely on it, so a row without a view of this id is skipped
     * rather than failing.
     */
    private static final int NAME_VIEW = 2131296722;

    /** A publisher row with the flags the app's own forms always write (sexMF null: none given). */
    private static long addPublisher(String first, String last, Integer sexMF) {
        // Each helper opens its own handle and closes it before returning, so the seeded row is in
        // place before the activity under test starts its loaders.
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        ContentValues values = new ContentValues();
        values.put("FirstName", first);
        values.put("LastName", last);
        // A null Integer stores SQL NULL; the drawer test pairs 0 with "Female" and 1 with "Male".
        values.put("SexMF", sexMF);
        values.put("Favorite", 0);
        values.put("Disabled", 0);
        values.put("disfellowshipped", 0);
        // The returned row id is -1 if the insert fails; callers pass it to addReport and compare
        // it with the _id extra of the page's intent.
        long id = db.database.insert("publishers", null, values);
        db.close();
        return id;
    }

    /** A report of the current report month for the publisher. */
    private static void addReport(long publisherId, int hours) {
        // Uses the month from SecretaryUtils.getCurrentDate, so the report falls in whatever month
        // the app treats as current.
        addReport(publisherId, hours, app.compat.SecretaryUtils.getCurrentDate());
    }

    /**
     * Minutes, Placements and OtherCongregation are fixed, so every seeded month has whole hours
     * and three placements; a6 relies on that for its "Placements: 3.0" average.
     */
    private static void addReport(long publisherId, int hours, DateValue month) {
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        ContentValues values = new ContentValues();
        values.put("idPublisher", publisherId);
        values.put("Year", month.year);
        values.put("Month", month.month);
        values.put("Hours", hours);
        values.put("Minutes", 0);
        values.put("Placements", 3);
        values.put("OtherCongregation", 0);
        db.database.insert("reports", null, values);
        db.close();
    }

    /** The values of the first column, one per row, as text. */
    private static List<String> column(String sql) {
        // Each value is read with getString, so numbers come back as text, which is what the
        // string comparisons in the tests expect.
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), true);
        List<String> out = new ArrayList<>();
        // The cursor is closed by try-with-resources before the database handle is closed.
        try (Cursor c = db.database.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        db.close();
        return out;
    }

    /**
     * Depth-first collection of shown text: a view that is not VISIBLE cuts off its whole subtree,
     * and edit fields count because they are TextViews.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View view) {
        // Settles first so that text delivered by a loader is already in the views being read.
        settle();
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    /** Lets the loaders' background threads finish and delivers their results on the main looper. */
    static void settle() {
        // Twenty rounds of idling the main looper and sleeping 25 ms give background work about
        // half a second; each idle runs what arrived during the previous sleep. Work slower than
        // that leaves the views stale and the asserts fail.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Turns the checked exception into an unchecked one so callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    private static PublisherListActivity openList() {
        // setup() takes the activity through create, start and resume so its views and loaders
        // exist.
        PublisherListActivity list = Robolectric.buildActivity(PublisherListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherListActivity.class)).setup().get();
        settle();
        return list;
    }

    /** Taps the row of the list view that shows the text; returns null when no row shows it. */
    private static View tap(ListView view, int textId, String text) {
        settle();
        // Only children currently laid out are searched, so a row scrolled off screen is never
        // found. The adapter position is the first visible position plus the child index: with
        // position 3 first on screen, child 2 is position 5.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView shown = view.getChildAt(i).findViewById(textId);
            // contentEquals needs the whole text to match, so "Anna" does not match a row showing
            // "Anna Berg".
            if (shown != null && text.contentEquals(shown.getText())) {
                int position = view.getFirstVisiblePosition() + i;
                // Passes the view, position and adapter id for that position, the same arguments a
                // real tap gives the item click listener.
                view.performItemClick(view.getChildAt(i), position, view.getItemIdAtPosition(position));
                settle();
                return shown;
            }
        }
        return null;
    }

    /** The names in the rows of the publisher list, top to bottom. */
    private static List<String> rows(PublisherListActivity activity) {
        settle();
        // Reads the list fragment's fields directly, so this works only while the pager adapter
        // has created that fragment.
        ListView list = activity.pagerAdapter.listFragment.listView;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(NAME_VIEW);
            // A child without the name view, or with it hidden, adds nothing, so group header rows
            // never count as names.
            if (name != null && name.getVisibility() == View.VISIBLE) {
                out.add(String.valueOf(name.getText()));
            }
        }
        return out;
    }

    /** Selects the item of the activity's action bar menu, as a tap on it does. */
    private static void clickMenu(Activity activity, int id) {
        settle();
        // Looks the item up on the toolbar found in the window, so an item that is missing, hidden
        // or disabled fails the assert instead of being selected.
        MenuItem item = findToolbar(activity.getWindow().getDecorView()).getMenu().findItem(id);
        assertTrue("menu item " + id, item != null && item.isVisible() && item.isEnabled());
        // Calls onOptionsItemSelected directly, the same entry point a tap on the item reaches.
        activity.onOptionsItemSelected(item);
        settle();
    }

    /**
     * Returns the first toolbar in a depth-first walk, or null when there is none; clickMenu then
     * fails with a NullPointerException.
     */
    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the publisher's page by tapping "Anna Berg" in the list. */
    private static PublisherDetailActivity openDetail(long id) {
        // Always taps "Anna Berg", so the caller must have seeded that name; the id only checks
        // the intent.
        PublisherListActivity list = openList();
        assertTrue(tap(list.pagerAdapter.listFragment.listView, NAME_VIEW, "Anna Berg") != null);
        // Takes the next recorded start from Robolectric's queue; the intent must name the page
        // and carry the publisher's row id as the long extra "_id" (0 if absent).
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PublisherDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(id, started.intent.getLongExtra("_id", 0));
        // Robolectric does not start the page itself, so it is built here from the very intent the
        // list recorded.
        PublisherDetailActivity detail = Robolectric.buildActivity(PublisherDetailActivity.class, started.intent).setup().get();
        settle();
        return detail;
    }

    @Test
    public void a4_listSortsAndSearches() {
        addPublisher("Anna", "Berg", 0);
        addPublisher("Carl", "Aalto", 1);
        addPublisher("Eva", "Dahl", 0);
        PublisherListActivity activity = openList();
        // Names come from the NAME_VIEW text of each row, top to bottom.
        assertEquals("[Anna Berg, Carl Aalto, Eva Dahl]", rows(activity).toString());
        // three publishers under the "(No group)" header: the count leaves the header out
        assertEquals(View.INVISIBLE, activity.pagerAdapter.listFragment.countView.getVisibility());

        // Sorting by last name puts Aalto before Berg before Dahl, and the choice is stored as
        // IdMenuSort in the "publisher" preferences.
        activity.onOptionsItemSelected(activity.sortByLastNameItem);
        assertEquals("[Carl Aalto, Anna Berg, Eva Dahl]", rows(activity).toString());
        assertEquals(7, activity.getSharedPreferences("publisher", 0).getInt("IdMenuSort", 0));

        // grouped by service group: a "(No group)" header stands over the rows; unticked, it goes
        ListView view = activity.pagerAdapter.listFragment.listView;
        // While grouping is on, the header's text is among the shown texts.
        assertTrue(texts(view).contains(activity.getString(2131755104)));
        // Selecting this item turns grouping off; the GroupBy preference becoming false shows the
        // change was saved.
        clickMenu(activity, 2131296526);
        assertFalse(activity.getSharedPreferences("publisher", 0).getBoolean("GroupBy", true));
        assertFalse(texts(view).contains(activity.getString(2131755104)));
        assertEquals("[Carl Aalto, Anna Berg, Eva Dahl]", rows(activity).toString());

        // Submitting "Ber" leaves only the row whose name contains it.
        activity.searchView.setQuery("Ber", true);
        assertEquals("[Anna Berg]", rows(activity).toString());
    }

    // A4: the S-10 analysis from the dashboard's drawer: its 12-month span reaches a publisher disabled 9 months ago.
    @Test
    public void a4_s10AnalysisOverTwelveMonths() {
        long id = addPublisher("Dora", "Kern", 1);
        DateValue last = app.compat.SecretaryUtils.getCurrentDate();
        // DayLast=1 with this month and year puts the publisher's last day nine months before the
        // current month.
        last.addMonths(-9);
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        db.database.execSQL("UPDATE publishers SET Disabled=1, DayLast=1, MonthLast=?, YearLast=? WHERE _id=?",
                new Object[] {last.month, last.year, id});
        db.close();
        PublisherListActivity s10 = PublisherExtrasTest.drawerList(-15);
        // Selects the drawer entry with id 68 at its position, passing a null view; the listener
        // gets the position and id only.
        s10.drawerFragment.listView.performItemClick(null, s10.drawerFragment.findPositionById(68), 68);
        // Dora, disabled nine months back, is left out of the first listing and appears after the
        // menu item is chosen.
        assertFalse(rows(s10).contains("Dora Kern"));
        clickMenu(s10, R.id.rdbGroupBySix);
        assertTrue(rows(s10).contains("Dora Kern"));
    }

    @Test
    public void a4_drawerFiltersBySex() {
        addPublisher("Anna", "Berg", 0);
        addPublisher("Carl", "Aalto", 1);
        PublisherListActivity activity = openList();
        NavigationDrawerFragment drawer = activity.drawerFragment;
        // Matches the drawer entry by any visible text, since its text view id is not used here.
        assertTrue(tapAny(drawer.listView, "Male"));
        assertEquals("[Carl Aalto]", rows(activity).toString());
        assertTrue(tapAny(drawer.listView, "Female"));
        assertEquals("[Anna Berg]", rows(activity).toString());
    }

    @Test
    public void a4_searchIntentOpensTheListFiltered() {
        addPublisher("Anna", "Berg", 0);
        addPublisher("Carl", "Aalto", 1);
        // ACTION_SEARCH with the "query" extra, as a search dialog sends it; the activity filters
        // on creation.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra("query", "Aal");
        search.setClass(RuntimeEnvironment.getApplication(), PublisherListActivity.class);
        PublisherListActivity activity = Robolectric.buildActivity(PublisherListActivity.class, search).setup().get();
        assertEquals("[Carl Aalto]", rows(activity).toString());
    }

    /** Taps the row of the list view that shows the text in any of its views. */
    private static boolean tapAny(ListView view, String text) {
        // Like tap(), but matches any visible text of a row and returns only whether something was
        // tapped.
        settle();
        for (int i = 0; i < view.getChildCount(); i++) {
            // texts() settles on each call, so every checked row also gives the looper more time.
            if (texts(view.getChildAt(i)).contains(text)) {
                int position = view.getFirstVisiblePosition() + i;
                view.performItemClick(view.getChildAt(i), position, view.getItemIdAtPosition(position));
                settle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void a5_addPublisherFromTheList() {
        AttendanceDatabase groups = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        // A real group "North" exists so the spinner offers more than the no-group entry and the
        // new-group entry.
        groups.database.execSQL("INSERT INTO publishers_groups (Name) VALUES ('North')");
        groups.close();
        PublisherListActivity list = openList();
        // This view starts the publisher form for a result with request code 1.
        list.findViewById(2131296454).performClick();
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PublisherSaveActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class, started.intent).setup().get();
        // Done with an empty form: the missing first name keeps anything from being saved.
        clickMenu(save, R.id.menuDone);
        // a publisher needs a first name: nothing is written and the form stays open
        assertEquals(0, column("SELECT _id FROM publishers").size());
        assertFalse(save.isFinishing());

        save.firstNameEdit.setText("Eva");
        save.lastNameEdit.setText("Lind");
        save.sexFemaleRadio.setChecked(true);
        // The saved row is read as one concatenated string; in SQLite, || with a NULL part gives
        // NULL, hence ifnull on idGroup, and the female radio is expected to store 0.
        clickMenu(save, R.id.menuDone);
        // the spinner left alone stands on "(No group)"
        assertEquals("[Eva|Lind|0|0|0|none]",
                column("SELECT FirstName||'|'||LastName||'|'||SexMF||'|'||Disabled||'|'||disfellowshipped||'|'||ifnull(idGroup,'none') FROM publishers").toString());
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        // Hands the form's result code and intent back to the list, which reloads and shows the
        // new row.
        shadowOf(list).receiveResult(started.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        assertEquals("[Eva Lind]", rows(list).toString());

        // the spinner's last row asks for a new group's name, adds the group and selects it
        list.findViewById(2131296454).performClick();
        save = Robolectric.buildActivity(PublisherSaveActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        settle();
        // The spinner's last position is the entry that asks for a new group's name.
        save.groupSpinner.setSelection(save.groupSpinner.getCount() - 1);
        settle();
        // The newest dialog is the name prompt; its R.id.entry field takes the group's name.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.entry)).setText("South");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The selected item is a cursor row; column 1 holds the group's name.
        assertEquals("South", ((Cursor) save.groupSpinner.getSelectedItem()).getString(1));
        save.firstNameEdit.setText("Ola");
        clickMenu(save, R.id.menuDone);
        // The inner join drops publishers without a group, so Eva from above is absent and only
        // Ola shows.
        assertEquals("[Ola|South]", column("SELECT FirstName||'|'||Name FROM publishers JOIN publishers_groups ON idGroup=publishers_groups._id").toString());

        // the name dialog cancelled, the spinner goes back to the group chosen before
        // (the real spinner selection: laid out first, then reported, as on Android)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        list.findViewById(2131296454).performClick();
        save = Robolectric.buildActivity(PublisherSaveActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        settle();
        // Position 1 is the group the form should fall back to; the final query expects it to be
        // North.
        save.groupSpinner.setSelection(1);
        settle();
        save.groupSpinner.setSelection(save.groupSpinner.getCount() - 1);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settles so the cancel handler has restored the earlier selection before the property is
        // cleared.
        settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        save.firstNameEdit.setText("Per");
        clickMenu(save, R.id.menuDone);
        // LEFT JOIN with ifnull, so a publisher left without a group shows as "none" rather than
        // dropping out.
        assertEquals("[North]", column("SELECT ifnull(Name,'none') FROM publishers LEFT JOIN publishers_groups ON idGroup=publishers_groups._id WHERE FirstName='Per'").toString());
    }

    // A5 + A12: a new publisher baptized ten days ago: Done asks for the notification permission;
    // once it is granted the publisher is saved once and the form closes.
    @Test
    public void a5_addNewlyBaptizedAfterGrantingNotifications() {
        PublisherListActivity list = openList();
        list.findViewById(2131296454).performClick();
        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Robolectric's package manager grants every permission the app asks for: none asked yet
        PackageInfo info = shadowOf(save.getPackageManager()).getInternalMutablePackageInfo(save.getPackageName());
        // Kept so the real list can be restored once the request has been recorded.
        String[] asked = info.requestedPermissions;
        info.requestedPermissions = new String[0];
        // A baptism ten days before today is what makes Done ask about notifications.
        DateValue baptism = StringUtils.getToday();
        baptism.addDays(-10);
        save.firstNameEdit.setText("Eva");
        save.baptismDate.setDate(baptism);
        clickMenu(save, R.id.menuDone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The request the form sent is recorded by the shadow activity, its first entry being the
        // notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(save).getLastRequestedPermission().requestedPermissions[0]);
        info.requestedPermissions = asked;
        // Robolectric does not answer the request itself, so the grant is set and the callback is
        // delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        save.onRequestPermissionsResult(PublisherSaveActivity.RequestCodes.POST_NOTIFICATIONS,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(save.isFinishing());
        // Exactly one row: the grant callback saves the publisher once, not again on top of an
        // earlier save.
        assertEquals(1, column("SELECT _id FROM publishers").size());
    }

    @Test
    public void a6_viewPublisherFromTheList() {
        long id = addPublisher("Anna", "Berg", 0);
        addReport(id, 12);
        // Two months of the previous service year get 10 and 6 hours, apart from the current
        // month's 12.
        int lastServiceYear = StringUtils.getToday().getServiceYear() - 1;
        addReport(id, 10, new DateValue(lastServiceYear, 9, 1));
        addReport(id, 6, new DateValue(lastServiceYear, 10, 1));
        PublisherDetailActivity detail = openDetail(id);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Anna Berg"));
        List<String> details = texts(detail.tabsAdapter.detailFragment.getView());
        assertTrue(details.toString(), details.contains("Berg") && details.contains("Female"));

        // Tab 1 shows the month reports; tab 2, below, shows the summary.
        detail.tabsAdapter.selectTab(1, false);
        List<String> reports = texts(detail.tabsAdapter.reportFragment.getView());
        assertTrue(reports.toString(), reports.contains("Hours: 12:00"));

        detail.tabsAdapter.selectTab(2, false);
        List<String> summary = texts(detail.tabsAdapter.summaryFragment.getView());
        assertTrue(summary.toString(), summary.contains("Anna Berg"));

        // The previous service year: its months averaged, and a bar for each of them.
        clickMenu(detail, 3);
        summary = texts(detail.tabsAdapter.summaryFragment.getView());
        // The two months average (10 + 6) / 2 = 8 hours, and 3 placements each give 3.0.
        assertTrue(summary.toString(), summary.contains("Hours: 8:00\nPlacements: 3.0"));
        assertEquals(View.VISIBLE, detail.tabsAdapter.summaryFragment.graphCard.getVisibility());
        com.github.mikephil.charting.data.ChartData<?> bars = detail.tabsAdapter.summaryFragment.graphCard.chart.getData();
        // With two bars, pairing x minimum with y maximum and x maximum with y minimum checks that
        // the first bar holds 10 and the second 6.
        assertEquals("October 10 h, November 6 h", "1.0 10.0, 2.0 6.0",
                bars.getXMin() + " " + bars.getYMax() + ", " + bars.getXMax() + " " + bars.getYMin());
    }

    @Test
    public void a7_editPublisherFromItsPage() {
        long id = addPublisher("Anna", "Berg", 0);
        PublisherDetailActivity detail = openDetail(id);
        clickMenu(detail, R.id.menuEdit);
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PublisherSaveActivity.class.getName(), started.intent.getComponent().getClassName());

        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class, started.intent).setup().get();
        settle();
        // The form opens filled from the stored row.
        assertEquals("Anna", save.firstNameEdit.getText().toString());
        save.lastNameEdit.setText("Borg");
        clickMenu(save, R.id.menuDone);
        // The same _id shows the edit updated the existing row instead of inserting a new one.
        assertEquals("[" + id + "|Anna|Borg]", column("SELECT _id||'|'||FirstName||'|'||LastName FROM publishers").toString());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        // Returning the form's result makes the page reload; it then reports RESULT_OK of its own
        // so whoever opened it can refresh.
        shadowOf(detail).receiveResult(started.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        assertTrue(texts(detail.tabsAdapter.detailFragment.getView()).contains("Borg"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Anna Borg"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    // A7: a publisher with a stored place: the editor left untouched closes without the discard question.
    @Test
    public void a7_leaveTheEditorOfAPublisherWithAPlace() {
        long id = addPublisher("Anna", "Berg", 0);
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        // Stores the publisher's place as the two corners of a box.
        db.database.execSQL("UPDATE publishers SET dbl_SW_Latitude=59.91, dbl_SW_Longitude=10.73,"
                + " dbl_NE_Latitude=59.92, dbl_NE_Longitude=10.75 WHERE _id=" + id);
        db.close();
        PublisherDetailActivity detail = openDetail(id);
        clickMenu(detail, R.id.menuEdit);
        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // Cancel on an unchanged form closes at once with RESULT_CANCELED; no dialog is answered
        // here.
        clickMenu(save, R.id.menuCancel);
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
    }

    @Test
    public void a7_editPublisherFromTheListsContextMenu() {
        long id = addPublisher("Anna", "Berg", 0);
        PublisherListActivity list = openList();
        ListView view = list.pagerAdapter.listFragment.listView;
        settle();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (texts(view.getChildAt(i)).contains("Anna Berg")) {
                // The context menu is shown as a dialog, picked up below as the latest one.
                assertTrue(view.showContextMenuForChild(view.getChildAt(i)));
            }
        }
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry's label is built as the app builds it: one string resource formatted with
        // another in lower case.
        assertTrue(tapAny(menu.getListView(), list.getString(2131755295, list.getString(2131755362).toLowerCase())));
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PublisherSaveActivity.class.getName(), started.intent.getComponent().getClassName());

        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class, started.intent).setup().get();
        settle();
        // The form opens filled with the chosen publisher's stored names.
        assertEquals("Berg", save.lastNameEdit.getText().toString());
        save.firstNameEdit.setText("Anne");
        clickMenu(save, R.id.menuDone);
        assertEquals("[" + id + "|Anne|Berg]", column("SELECT _id||'|'||FirstName||'|'||LastName FROM publishers").toString());
        shadowOf(list).receiveResult(started.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        // After the result is delivered, the list shows the new first name.
        assertEquals("[Anne Berg]", rows(list).toString());
    }

    @Test
    public void a8_deletePublisherFromItsPage() {
        long id = addPublisher("Anna", "Berg", 0);
        addReport(id, 12);
        long other = addPublisher("Carl", "Aalto", 1);
        addReport(other, 5);
        // An alarm is scheduled for the publisher about to be deleted, so its removal can be
        // checked.
        PublisherSaveActivity.scheduleAlarm(RuntimeEnvironment.getApplication(), id, StringUtils.getToday(), false);
        android.app.AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        PublisherDetailActivity detail = openDetail(id);
        clickMenu(detail, R.id.menuDelete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog runs the delete; settle lets it finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Only the other publisher and its report remain, and the alarm is gone, so the delete
        // removes the publisher's reports and cancels its alarm too.
        assertEquals("[" + other + "]", column("SELECT _id FROM publishers").toString());
        assertEquals("[" + other + "]", column("SELECT idPublisher FROM reports").toString());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
