package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.report.AttendanceDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs A4-A8: the publisher list, adding, viewing, editing and deleting a publisher. */
@RunWith(RobolectricTestRunner.class)
public class PublisherJobsTest {

    private static long addPublisher(String first, String last) {
        Context context = RuntimeEnvironment.getApplication();
        AttendanceDatabase db = MyApplication.openDatabase(context, false);
        ContentValues values = new ContentValues();
        values.put("FirstName", first);
        values.put("LastName", last);
        values.put("Favorite", 0);
        values.put("Disabled", 0);
        values.put("disfellowshipped", 0);
        long id = db.database.insert("publishers", null, values);
        db.close();
        return id;
    }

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

    /** Lets the loaders' background threads finish and delivers their results on the main looper. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List<String> shown(android.app.Activity activity) {
        settle();
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The names in the rows of the publisher list, top to bottom. */
    private static List<String> rows(PublisherListActivity activity) {
        settle();
        android.widget.ListView list = activity.pagerAdapter.listFragment.listView;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(2131296722);
            if (name != null && name.getVisibility() == View.VISIBLE) {
                out.add(String.valueOf(name.getText()));
            }
        }
        return out;
    }

    @Test
    public void a4_listSortsAndSearches() {
        addPublisher("Anna", "Berg");
        addPublisher("Carl", "Aalto");
        PublisherListActivity activity = Robolectric.buildActivity(PublisherListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherListActivity.class)).setup().get();
        assertEquals("[Anna Berg, Carl Aalto]", rows(activity).toString());

        activity.onOptionsItemSelected(activity.sortByLastNameItem);
        assertEquals("[Carl Aalto, Anna Berg]", rows(activity).toString());
        assertEquals(7, activity.getSharedPreferences("publisher", 0).getInt("IdMenuSort", 0));

        activity.searchView.setQuery("Ber", true);
        assertEquals("[Anna Berg]", rows(activity).toString());
    }

    /** Selects the item of the activity's action bar menu, as a tap on it does. */
    private static void clickMenu(android.app.Activity activity, int id) {
        settle();
        androidx.appcompat.widget.Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        android.view.MenuItem item = toolbar.getMenu().findItem(id);
        assertTrue("menu item " + id, item != null && item.isVisible() && item.isEnabled());
        activity.onOptionsItemSelected(item);
        settle();
    }

    private static androidx.appcompat.widget.Toolbar findToolbar(View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.database.Cursor publisherRows() {
        AttendanceDatabase db = MyApplication.openDatabase(RuntimeEnvironment.getApplication(), true);
        return db.database.rawQuery("SELECT _id, FirstName, LastName, SexMF, Disabled, Favorite FROM publishers ORDER BY _id", null);
    }

    @Test
    public void a5_addPublisherFromTheList() {
        PublisherListActivity list = Robolectric.buildActivity(PublisherListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherListActivity.class)).setup().get();
        settle();
        list.findViewById(2131296454).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PublisherSaveActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        PublisherSaveActivity save = Robolectric.buildActivity(PublisherSaveActivity.class, started.intent).setup().get();
        save.firstNameEdit.setText("Eva");
        save.lastNameEdit.setText("Lind");
        save.sexFemaleRadio.setChecked(true);
        clickMenu(save, R.id.menuDone);

        android.database.Cursor rows = publisherRows();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Eva", rows.getString(1));
        assertEquals("Lind", rows.getString(2));
        assertEquals(0, rows.getInt(3));
        assertEquals(0, rows.getInt(4));
        assertTrue(save.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(save).getResultCode());

        shadowOf(list).receiveResult(started.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        assertEquals("[Eva Lind]", rows(list).toString());
    }

    /** Taps the row of the list that shows the name, and returns what the tap started. */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult tapRow(PublisherListActivity list, String name) {
        rows(list);
        android.widget.ListView view = list.pagerAdapter.listFragment.listView;
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(2131296722);
            if (text != null && name.contentEquals(text.getText())) {
                int position = view.getFirstVisiblePosition() + i;
                view.performItemClick(view.getChildAt(i), position, view.getItemIdAtPosition(position));
                return shadowOf(list).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static PublisherDetailActivity openDetail(long id) {
        PublisherListActivity list = Robolectric.buildActivity(PublisherListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublisherListActivity.class)).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = tapRow(list, "Anna Berg");
        assertEquals(PublisherDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(id, started.intent.getLongExtra("_id", 0));
        PublisherDetailActivity detail = Robolectric.buildActivity(PublisherDetailActivity.class, started.intent).setup().get();
        settle();
        return detail;
    }

    @Test
    public void a6_viewPublisherFromTheList() {
        long id = addPublisher("Anna", "Berg");
        PublisherDetailActivity detail = openDetail(id);
        List<String> texts = shown(detail);
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("Anna Berg"));
    }
}
