/*
 * Drives FileListActivity under Robolectric in its two modes. One test reaches it the way the S-21
 * export setting does, walks into a sub-folder, picks a PDF and hands the result back to the
 * settings. The other starts it in folder mode, makes a folder through its dialog and picks that
 * folder with OK. The helpers find rows and buttons by their visible text, so the assertions
 * compare names, not positions.
 */
package com.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.model.FileEntry;
import com.service.common.preferences.MainPreferencesBase;
import com.service.common.preferences.SettingsJobsTest;
import com.service.secretary.preferences.ExportPreference;

/** A38: the in-app chooser lists the start folder, opens a sub-folder and hands back the picked PDF. */
@RunWith(RobolectricTestRunner.class)
public class FileListJobsTest {

    /**
     * Runs the main looper for half a second first, so that a listing the activity posts or delays
     * is in entries before they are read; the parent link is reported as "..".
     */
    private static List<String> names(FileListActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> names = new ArrayList<>();
        for (Object entry : activity.fragment.entries) {
            names.add(((FileEntry) entry).isParentLink ? ".." : ((FileEntry) entry).name);
        }
        return names;
    }

    /**
     * Clicks the first row whose entry name equals the given one, using its index as both position
     * and id, and fails the test when no row matches.
     */
    private static void clickRow(FileListActivity activity, String name) {
        ListView list = activity.fragment.listView;
        for (int i = 0; i < activity.fragment.entries.size(); i++) {
            if (name.equals(((FileEntry) activity.fragment.entries.get(i)).name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Before Android 11 the S-21 setting picks its form here, and keeps the picked path. */
    @Test
    public void picksPdfInSubFolder() throws Exception {
        // Pretends the device runs Android 10, the case the test's description covers.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        File root = Environment.getExternalStorageDirectory();
        File forms = new File(root, "forms");
        forms.mkdirs();
        File pdf = SettingsJobsTest.s21Form(new File(forms, "S-21.pdf"));
        // notes.txt shares the folder with the PDF, but the later listing shows only ".." and the
        // PDF, so the chooser the setting starts leaves it out.
        new File(forms, "notes.txt").createNewFile();
        MainPreferencesBase settings = SettingsJobsTest.open("PREFS_EXPORT");
        SettingsJobsTest.click(settings, "prefExportS21");
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, pick.intent).setup().get();
        assertTrue(names(activity).contains("forms"));
        clickRow(activity, "forms");
        assertEquals(List.of("..", "S-21.pdf"), names(activity));
        clickRow(activity, "S-21.pdf");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(pdf.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("PickFile"));

        // When the result is delivered to the settings, they must store the picked path and show
        // the file name in the checked summary.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(pdf.getAbsolutePath(), ExportPreference.GetS21File(settings).path);
        assertTrue(String.valueOf(((CheckBoxPreference) settings.findPreference("prefExportS21")).getSummaryOn()).contains("S-21.pdf"));
    }

    /** Folder mode: a new folder is made in the one shown, opened, and picked with OK. */
    @Test
    public void makesAndPicksNewFolder() {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out");
        root.mkdirs();
        // FilterTypeFile -1 gives folder mode, and DefaultFolder is where the listing starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("FilterTypeFile", -1).putExtra("DefaultFolder", root.getPath());
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        // Called only so that the first listing finishes before the button is used.
        names(activity);
        button(activity, activity.getString(R.string.new_folder)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.label).getParent()).getChildAt(1)).setText("Reports");
        // The name field is the second child of the label's parent. After OK the listing holds
        // only "..", which shows that the new, empty folder is now the one open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(".."), names(activity));
        // OK picks the folder now shown, so the returned path is the new Reports folder.
        button(activity, activity.getString(android.R.string.ok)).performClick();
        assertEquals(new File(root, "Reports").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("PickFile"));
    }

    /**
     * Looks only at the direct children of the content view's first child, matches exact text and
     * fails the test when nothing matches.
     */
    private static Button button(Activity activity, String text) {
        ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
        layout = (ViewGroup) layout.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button && text.contentEquals(((Button) layout.getChildAt(i)).getText())) {
                return (Button) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }
}
