/*
 * Drives the settings activity MainPreferencesBase under Robolectric, opening one screen per
 * intent action, tapping preference rows through its list view and answering the dialogs, popups
 * and pickers those taps raise. Each test then checks what was stored in the default shared
 * preferences and which intents were started or returned. The static helpers open, click, editIn
 * and okLatestDialog idle the main looper after they act, so work posted by a tap has run before
 * the assertions. Within a test the steps depend on order: okLatestDialog and the dialog lookups
 * always act on the most recently shown dialog.
 */
package com.service.common.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.service.secretary.R;
import com.service.secretary.preferences.GeneralPreference;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The settings jobs (A32-A35) through MainPreferencesBase with each action. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsJobsTest {

    /**
     * The actions walked by everyScreenOpens; null sets no action on the intent and so opens the
     * root screen.
     */
    private static final String[] ACTIONS = {null, "PREFS_LANGUAGES", "PREFS_GENERAL", "PREFS_ONLINEBD",
            "PREFS_LOCALBD", "PREFS_IMPORT", "PREFS_EXPORT", "PREFS_SECURITY", "PREFS_ABOUT",
            "PREFS_EXPORT_S1", "PREFS_EXPORT_S21", "PREFS_EXPORT_S88"};

    /**
     * setup() runs the activity through create, start and resume; the looper is idled once more so
     * anything posted while the screen starts has run before the activity is returned.
     */
    public static MainPreferencesBase open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPreferencesBase.class);
        intent.setAction(action);
        ActivityController<MainPreferencesBase> c = Robolectric.buildActivity(MainPreferencesBase.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Clicks the preference's row in the screen's list, as a tap does. */
    public static void click(MainPreferencesBase activity, String key) {
        // The root adapter lists the screen's rows in display order, so its index is the row's
        // adapter position; a matching Preference item is clicked at that index.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                ListView list = activity.getListView();
                // ListView positions count header views but adapter indexes do not, so the header
                // count is added; with one header, adapter index 3 is clicked as position 4.
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A key that matches no row fails the test here instead of letting the test carry on with
        // nothing clicked.
        throw new AssertionError("no preference " + key);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none; callers call methods on the result directly, so a dialog without an edit field fails
     * with a NullPointerException.
     */
    static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the newest AlertDialog and runs the work that button posts.
     */
    static void okLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A32: the second Bible-study count is turned on only with a title; distance unit; circuit overseer. */
    @Test
    public void generalSecondBibleStudyAsksForTitle() {
        MainPreferencesBase activity = open("PREFS_GENERAL");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Tapping the toggle alone leaves it off: it stays false until the title dialog is
        // confirmed.
        click(activity, "prefBibleStudy2");
        assertFalse(prefs.getBoolean("prefBibleStudy2", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is typed into the first edit field found in the dialog's view tree.
        editIn(dialog.getWindow().getDecorView()).setText("Return visits");
        okLatestDialog();
        assertTrue(prefs.getBoolean("prefBibleStudy2", false));
        assertEquals("Return visits", prefs.getString("prefBibleStudy2Title", null));
        assertEquals("Return visits", GeneralPreference.getBibleStudy2Title(activity));

        click(activity, "prefDistance");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView units = (ListView) popup.getContentView();
        // Item 2 of the distance popup's list is the one this test expects to select kilometres.
        units.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(GeneralPreference.USE_KM_ID, GeneralPreference.getPrefDistance(activity));

        click(activity, "prefConfCircuitOverseer");
        View view = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) view.findViewById(R.id.editText_name)).setText("John");
        ((EditText) view.findViewById(R.id.editText_desc)).setText("555");
        okLatestDialog();
        // The stored name and description come back joined, with the description in parentheses.
        assertEquals("John (555)", GeneralPreference.GetCircuitOverseer(activity));
    }

    /** A33: a new language is saved and restarts the screen; the theme follows the system; the translation export writes an XLSX. */
    @Test
    public void languageChangeAndTranslationExport() throws Exception {
        MainPreferencesBase activity = open("PREFS_LANGUAGES");
        click(activity, "prefConflanguage");
        ShadowAlertDialog.getLatestAlertDialog();
        // The second dialog lookup's item 2 is the entry that is saved as "pt".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("pt", PreferenceManager.getDefaultSharedPreferences(activity).getString("prefConflanguage", null));
        // Choosing a language finishes this screen and returns a result flagged RESTART_ACTIVITY,
        // which the root screen below must pass on.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getResultIntent();
        assertTrue(restart.getBooleanExtra("RESTART_ACTIVITY", false));
        // The root screen starts the languages screen for a result; feeding the restart result
        // back to it makes the root finish with the same flag, so the restart reaches whoever
        // opened the settings.
        MainPreferencesBase root = open(null);
        click(root, "PREFS_LANGUAGES");
        ShadowActivity.IntentForResult sub = shadowOf(root).getNextStartedActivityForResult();
        shadowOf(root).receiveResult(sub.intent, Activity.RESULT_OK, restart);
        assertTrue(root.isFinishing());
        assertTrue(shadowOf(root).getResultIntent().getBooleanExtra("RESTART_ACTIVITY", false));

        activity = open("PREFS_LANGUAGES");
        UiModeManager uiMode = activity.getSystemService(UiModeManager.class);
        // Night mode is forced on first so the switch to automatic after choosing theme item 0 is
        // a visible change.
        uiMode.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
        click(activity, "prefConfTheme");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(UiModeManager.MODE_NIGHT_AUTO, shadowOf(uiMode).getApplicationNightMode());

        // Notification permission is granted before the screen used for the export is opened.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        activity = open("PREFS_LANGUAGES");
        // Earlier started intents are cleared so the first one found afterwards is the export's
        // view intent.
        shadowOf(activity).clearNextStartedActivities();
        click(activity, "prefLanguageTranslate");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getListView().setItemChecked(0, true);
        okLatestDialog();
        Intent view = null;
        // The export finishes off the main thread, so this polls up to 200 times at 50 ms (about
        // 10 s) until it starts its ACTION_VIEW intent; a timeout leaves view null and fails the
        // next line.
        for (int i = 0; i < 200 && view == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String strings = "";
        // An XLSX file is a zip archive, so all entries are read as UTF-8 text and joined, and
        // both language codes are looked for as element content.
        try (ZipInputStream zip = new ZipInputStream(activity.getContentResolver().openInputStream(view.getData()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                strings += new String(zip.readAllBytes(), "UTF-8");
            }
        }
        assertTrue(strings, strings.contains(">en<") && strings.contains(">pt<"));
    }

    /** A blank form with one text field, written to the file. */
    public static File s21Form(File pdf) throws Exception {
        // Builds a one-page PDF with an AcroForm holding a single text field "Name"; its widget is
        // placed at x 50, y 700, 200 by 20 units, and must both point at the page and be in the
        // page's annotations to sit on that page.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDTextField field = new PDTextField(form);
            field.setPartialName("Name");
            field.getWidgets().get(0).setRectangle(new PDRectangle(50, 700, 200, 20));
            field.getWidgets().get(0).setPage(page);
            page.getAnnotations().add(field.getWidgets().get(0));
            form.getFields().add(field);
            doc.save(pdf);
        }
        return pdf;
    }

    /** A34: the S-21 toggle takes a picked form PDF, the folder a picked tree; its sub-screen saves a font size. */
    @Test
    public void exportS21FormFolderAndSize() throws Exception {
        // The form is written in the app's files directory so a file URI to it can be opened by
        // the activity.
        File pdf = s21Form(new File(RuntimeEnvironment.getApplication().getFilesDir(), "S-21.pdf"));
        MainPreferencesBase activity = open("PREFS_EXPORT");
        click(activity, "prefExportS21");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 30 is the form pick; the folder pick below uses 31.
        assertEquals(30, pick.requestCode);
        Uri uri = Uri.fromFile(pdf);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("prefExportS21", false));
        assertEquals(uri.toString(), prefs.getString("prefExportS21FileUri", null));

        // A mounted primary volume backed by the files directory is registered before the folder
        // row is tapped.
        StorageManager storage = activity.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", activity.getFilesDir(), "Internal",
                Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        click(activity, "prefExportS21Folder");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(31, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AForms");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // Checked without idling the looper, so the tree URI has to be stored while the result
        // itself is handled.
        assertEquals(tree.toString(), prefs.getString("prefExportS21FolderUri", null));

        click(activity, "prefExportS21Conf");
        // The sub-screen is started as a plain activity with its own action, and the same intent
        // is used to build it.
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals("PREFS_EXPORT_S21", sub.getAction());
        activity = Robolectric.buildActivity(MainPreferencesBase.class, sub).setup().get();
        click(activity, "prefExportS21ConfSizeHeader");
        editIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("12");
        okLatestDialog();
        // The font size is kept as the string typed, not as a number.
        assertEquals("12", prefs.getString("prefExportS21ConfSizeHeader", null));
    }

    /** A35: the about screen's support e-mail, recommendation, videos and privacy policy. */
    @Test
    public void aboutLinksStartTheirIntents() {
        MainPreferencesBase activity = open("PREFS_ABOUT");
        click(activity, "PrefSupportDeveloper");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The e-mail subject has to begin with the app's label.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(activity.getApplicationInfo().labelRes)));
        click(activity, "PrefAboutRecommend");
        // The recommendation is sent through a chooser, so the share intent itself is read from
        // its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
        click(activity, "PrefAboutVideos");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.youtube.com/"));
        click(activity, "PrefAboutPrivacyPolicy");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("privacypolicy"));
    }

    /** A34 on a tablet, where openPreference leaves the click to the entry's own intent. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void exportSubScreenOpensOnLargeScreen() {
        MainPreferencesBase activity = open("PREFS_EXPORT");
        click(activity, "prefExportS88Conf");
        assertEquals("PREFS_EXPORT_S88", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void everyScreenOpens() {
        // Every screen, the root one included, must stay open and show at least one preference.
        for (String action : ACTIONS) {
            MainPreferencesBase activity = open(action);
            PreferenceScreen screen = activity.getPreferenceScreen();
            assertFalse(action, activity.isFinishing());
            assertTrue(action, screen != null && screen.getPreferenceCount() > 0);
        }
    }
}
