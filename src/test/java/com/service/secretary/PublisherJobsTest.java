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
}
