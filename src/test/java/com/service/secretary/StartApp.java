package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.database.BaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does (MyApplication, then the launcher MainActivity) and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The database is created once, before the drawer's loader and the background task open it.
        File file = controller.get().getDatabasePath(BaseDatabase.getDatabaseFileName(controller.get()));
        try (SQLiteDatabase created = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(5011, created.getVersion());
        }
        MainActivity activity = controller.start().postCreate(null).resume().visible().get();
        // The database is made ready in the background; then the drawer loads.
        for (int i = 0; i < 100 && activity.groupList == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The app opens the drawer on first use; Robolectric draws no frames, so its slide is ended here.
        activity.drawerFragment.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        List<String> lines = new ArrayList<>();
        lines.add("title: " + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "", lines);
        for (String line : lines) {
            System.out.println(line);
        }
        String screen = String.join("\n", lines);
        // The drawer's entries, the congregation cards and the quick buttons with their texts.
        for (String shown : new String[] {"Report month", "Service reports", "Congregation summary", "S-1 report",
                "Publishers: 0", "Auxiliary pioneers: 0", "Regular pioneers: 0", "Reports", "Attendance", "Menu"}) {
            assertTrue(shown, screen.contains(shown));
        }
        // The congregation's total card shows the month's totals.
        assertTrue(activity.pagerController.summaryFragment.totalCard.detailView.isShown());
        // The first quick button opens the month's reports.
        ((ViewGroup) activity.findViewById(R.id.quick_buttons)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult reports = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PublisherListActivity.class.getName(), reports.intent.getComponent().getClassName());
        assertEquals(510, reports.requestCode);
        assertEquals(1, reports.intent.getIntExtra("ListMode", -1));
        assertEquals(10, reports.intent.getIntExtra("Option", -1));
        // The drawer's "Service reports" can be tapped and opens the same list.
        int position = activity.drawerFragment.findPositionById(-5);
        assertTrue(activity.drawerFragment.listView.getAdapter().isEnabled(position));
        activity.drawerFragment.listView.performItemClick(null, position, -5);
        ShadowActivity.IntentForResult fromDrawer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PublisherListActivity.class.getName(), fromDrawer.intent.getComponent().getClassName());
        assertEquals(10, fromDrawer.intent.getIntExtra("Option", -1));
    }

    private static void dump(View view, String indent, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                lines.add(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", lines);
            }
        }
    }
}
