/*
 * Drives the launcher screen and the screens it leads to under Robolectric, checking that each one
 * builds and shows content. Tests seed the database directly, start MainActivity and wait for its
 * group list, then click drawer entries, quick buttons, cards and list rows. openNext takes the
 * activity each click queued, builds it with that same intent and records its class in OPENED. A
 * default uncaught-exception handler, installed before each test, collects failures from
 * background threads, and the after-hook fails the test if any arrived, so a loader that dies off
 * the main thread still fails the run.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.report.AttendanceDatabase;

import com.service.common.FileListActivity;
import com.service.common.NavigationDrawerFragment;
import com.service.common.preferences.MainPreferencesBase;

/** Each screen the launcher leads to opens without a crash and shows its main view. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Classes openNext has built; the list-mode test clears it first so that its final containsAll
     * check counts only its own screens.
     */
    private static final java.util.Set<Class<?>> OPENED = new java.util.HashSet<>();
    /** What the loaders' background threads threw: a list that cannot load is a fault too. */
    private static final java.util.List<Throwable> FAULTS = new java.util.ArrayList<>();

    @Before
    public void catchBackgroundFaults() {
        FAULTS.clear();
        // Any thread that ends with an uncaught exception and has no handler of its own reports
        // here.
        Thread.setDefaultUncaughtExceptionHandler((thread, fault) -> FAULTS.add(fault));
    }

    @After
    public void noBackgroundFaults() {
        // The handler is removed before the assertion, so it does not outlive this test even when
        // the assertion fails; the failure message lists every recorded throwable.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(String.valueOf(FAULTS), FAULTS.isEmpty());
    }

    /**
     * Inserts one publisher row straight into the publishers table and returns its row id.
     */
    private static long addPublisher() {
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), false);
        ContentValues values = new ContentValues();
        values.put("FirstName", "Anna");
        values.put("LastName", "Berg");
        // The row has Favorite 1 and both Disabled and disfellowshipped 0;
        // drawerEntriesOpenTheirScreens later clicks a drawer entry that carries this row's id.
        values.put("Favorite", 1);
        values.put("Disabled", 0);
        values.put("disfellowshipped", 0);
        long id = db.database.insert("publishers", null, values);
        db.close();
        return id;
    }

    /**
     * Builds MainActivity through its full lifecycle, then polls up to 100 times at 50 ms (about 5
     * s of real time) until groupList is set, idling the main looper each round; the start drawer
     * is opened without animation before any drawer click.
     */
    private static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && main.groupList == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        PublisherJobsTest.settle();
        main.drawerFragment.drawerLayout.openDrawer(GravityCompat.START, false);
        PublisherJobsTest.settle();
        return main;
    }

    private static void clickDrawer(MainActivity main, long id) {
        int position = main.drawerFragment.findPositionById(id);
        // The assertion names the missing id when findPositionById returns a negative position,
        // instead of clicking an invalid row.
        assertTrue("drawer entry " + id, position >= 0);
        // The click passes no row view, only the position and the id, to the list's item-click
        // listener.
        main.drawerFragment.listView.performItemClick(null, position, id);
        PublisherJobsTest.settle();
    }

    /** Opens the activity that the last click of the given activity started and checks it shows its view. */
    private static Activity openNext(Activity from, Class<?> expected) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each call checks a
        // different launch, and a second openNext for one click fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + expected, intent);
        // A null expected class accepts whatever was started, as the list-mode loop does.
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(type, intent).setup().get();
        PublisherJobsTest.settle();
        assertShows(opened);
        OPENED.add(type);
        return opened;
    }

    /**
     * Passes only when the window's content frame exists, has a child, and that first child is
     * shown.
     */
    private static void assertShows(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(activity.getClass().getSimpleName() + " shows nothing",
                content != null && content.getChildCount() > 0 && content.getChildAt(0).isShown());
    }

    private static void assertDialogShown() {
        // The latest dialog is dismissed after the check, so a later assertDialogShown or
        // isShowing poll cannot pass on this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        long id = addPublisher();
        MainActivity main = startMain();
        // The report month is shown by its name, as the month picker lists it.
        int datePosition = main.drawerFragment.findPositionById(-2) + 1;
        // The row after the -2 entry is built through the adapter with no recycled view; its texts
        // must contain the current report month as formatMonth renders it.
        View dateRow = main.drawerFragment.listView.getAdapter().getView(datePosition, null, main.drawerFragment.listView);
        assertTrue(texts(dateRow).contains(main.currentReportDate.formatMonth(main, false)));
        // Entries -5, -3, -4 and -15 each start a PublisherListActivity, -14 starts settings, and
        // the seeded publisher's id starts its detail page.
        clickDrawer(main, -5);
        openNext(main, PublisherListActivity.class);
        for (int entry : new int[] {-3, -4, -15}) {
            clickDrawer(main, entry);
            openNext(main, PublisherListActivity.class);
        }
        clickDrawer(main, -14);
        openNext(main, MainPreferencesBase.class);
        clickDrawer(main, id);
        openNext(main, PublisherDetailActivity.class);
        // Entries -2, -8 and -13 only show a dialog; -6 and -7 switch the pager to page 1 and back
        // to page 0.
        clickDrawer(main, -2);
        assertDialogShown();
        clickDrawer(main, -8);
        assertDialogShown();
        clickDrawer(main, -6);
        assertEquals(1, main.pager.getCurrentItem());
        clickDrawer(main, -7);
        assertEquals(0, main.pager.getCurrentItem());
        clickDrawer(main, -13);
        assertDialogShown();
        // The S-1 is made on its own thread; without an S-1 form it is shown as text.
        clickDrawer(main, -10);
        // Polls up to 40 settles until the latest dialog shows; this wait works only because
        // assertDialogShown dismissed the dialog from -13, otherwise the loop would end at once.
        for (int i = 0; i < 40 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
            PublisherJobsTest.settle();
        }
        assertDialogShown();
        clickDrawer(main, -11);
        // Entry -11 adds the fragment tagged appfile_fragment and also shows a dialog.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("appfile_fragment"));
        assertDialogShown();
    }

    /**
     * Collects the text of every TextView in the tree depth-first, one per line; for example, a
     * row holding two TextViews yields both texts, each ending in a newline, so contains can match
     * either one.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void quickButtonsAndCardsOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        main.drawerFragment.drawerLayout.closeDrawer(GravityCompat.START, false);
        ViewGroup bar = main.findViewById(R.id.quick_buttons);
        // Children 0 to 3 of the quick-button bar are expected to start these classes in order:
        // three publisher lists, then the attendance list.
        Class<?>[] opens = {PublisherListActivity.class, PublisherListActivity.class, PublisherListActivity.class,
                AttendanceListActivity.class};
        for (int i = 0; i < opens.length; i++) {
            bar.getChildAt(i).performClick();
            PublisherJobsTest.settle();
            Activity list = openNext(main, opens[i]);
            // Only the attendance list is explored further: its FAB starts AttendanceDetailSave,
            // entry -4 of its own drawer opens settings and entry -2 shows a dialog; openNext
            // reads these launches from the list, not from main.
            if (list instanceof AttendanceListActivity) {
                list.findViewById(R.id.fab).performClick();
                PublisherJobsTest.settle();
                openNext(list, AttendanceDetailSave.class);
                // Its drawer: settings and the groups.
                NavigationDrawerFragment drawer = ((AttendanceListActivity) list).navigationDrawer;
                drawer.listView.performItemClick(null, drawer.findPositionById(-4), -4);
                PublisherJobsTest.settle();
                openNext(list, MainPreferencesBase.class);
                drawer.listView.performItemClick(null, drawer.findPositionById(-2), -2);
                PublisherJobsTest.settle();
                assertDialogShown();
            }
        }
        // No screen is expected from the fifth button; a crash or a recorded background fault
        // still fails the test.
        bar.getChildAt(4).performClick();
        PublisherJobsTest.settle();
        main.drawerFragment.drawerLayout.closeDrawer(GravityCompat.START, false);
        // The summary page's cards.
        main.pagerController.summaryFragment.totalCard.adjustmentsView.performClick();
        PublisherJobsTest.settle();
        openNext(main, AdjustmentsDetailSave.class);
        main.pagerController.summaryFragment.totalCard.findViewById(R.id.buttonAction).performClick();
        PublisherJobsTest.settle();
        assertDialogShown();
        main.pagerController.summaryFragment.totalCard.performClick();
        PublisherJobsTest.settle();
        openNext(main, PublisherListActivity.class);
        // The detail page's cards.
        main.pager.setCurrentItem(1);
        PublisherJobsTest.settle();
        main.pagerController.detailFragment.cardPublishers.performClick();
        PublisherJobsTest.settle();
        openNext(main, PublisherListActivity.class);
        main.pagerController.detailFragment.cardHours.performClick();
        PublisherJobsTest.settle();
        openNext(main, PublisherListActivity.class);
    }

    @Test
    public void everyListModeOpensWithItsOnwardScreens() throws Exception {
        addPublisher();
        // Cleared so the containsAll check below counts only the screens this test opened.
        OPENED.clear();
        // ListMode values 0 to 7 inclusive make eight list activities, each built over the one
        // added publisher.
        for (int mode = 0; mode <= 7; mode++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublisherListActivity.class).putExtra("ListMode", mode);
            PublisherListActivity list = Robolectric.buildActivity(PublisherListActivity.class, intent).setup().get();
            PublisherJobsTest.settle();
            assertShows(list);
            // The view with this resource id is clicked only when visible; when a mode hides it,
            // the step is skipped, and any activity it starts is opened without a class check.
            View add = list.findViewById(2131296454);
            if (add.getVisibility() == View.VISIBLE) {
                add.performClick();
                PublisherJobsTest.settle();
                openNext(list, null);
            }
            ListView rows = list.pagerAdapter.listFragment.listView;
            // The first row is clicked, with its own id, only when the list has built row views;
            // peekNextStartedActivity leaves the queue untouched, so openNext runs only when the
            // click started something.
            if (rows.getChildCount() > 0) {
                rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
                PublisherJobsTest.settle();
                if (shadowOf(list).peekNextStartedActivity() != null) {
                    openNext(list, null);
                }
            }
        }
        // The rows and add buttons led to the publisher's page, the report form and the publisher form.
        assertTrue(OPENED.toString(), OPENED.containsAll(java.util.Arrays.asList(PublisherDetailActivity.class,
                ServiceDetailSave.class, PublisherSaveActivity.class)));
        // The file list is checked on its own, with FilterTypeFile 0.
        Intent files = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).putExtra("FilterTypeFile", 0);
        assertShows(Robolectric.buildActivity(FileListActivity.class, files).setup().get());
    }
}
