package com.service.secretary;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.database.RestoreListener;
import app.error.AppUtils;
import app.model.ActionDialogClickListener;
import app.model.AuthLoadTask;
import app.model.BaseFragment;
import app.model.DateValue;
import app.model.DialogActionListener;
import app.model.DrawerLoaderCallback;
import app.model.MainUpdateCallback;
import app.model.PrefSetterClickListener;
import app.model.PublisherFilter;
import app.model.ReportPresenter;
import app.report.AppFileFragment;
import app.report.AppFileHost;
import app.report.AttendanceDatabase;
import app.report.ExportS1Task;
import app.report.ListItemOwner;
import app.report.PagerController;
import app.report.ReportIndex;
import app.report.ServiceReport;
import app.backup.DriveBackupManager;
import app.runner.DispatchRunnable;
import app.task.TaskRunnable;
import base.ListSource;
import model.NavigationCallbacks;
import net.ResponseViewHolder;
import notification.NotificationBuilder;

import com.service.common.NavigationDrawerFragment;
import com.service.secretary.preferences.GeneralPreference;

/**
 * The launcher: the dashboard of one report month. The drawer lists the month, the congregation's
 * lists, exports, favourite publishers and settings; the pager shows the congregation summary and
 * detail cards; the quick buttons open the lists. On start the database is prepared and, with a
 * PIN set, the PIN screen is shown.
 */
public class MainActivity extends ListSource implements NavigationCallbacks, AppFileHost, RestoreListener {
    public static final int REQUEST_LIST = 510;
    public static final int REQUEST_ADJUSTMENTS = 520;
    public static final int REQUEST_RATE = 207;
    public static final int REQUEST_PIN = 7667;
    public static final int REQUEST_SETTINGS = 0;

    /** The report month shown. */
    public DateValue currentReportDate;
    /** The drawer entries as MainMenuLoader built them. */
    public ReportIndex groupList;
    /** Set when an update is ready; shown on the drawer's first entry. */
    public boolean restartRequested;
    public NavigationDrawerFragment drawerFragment;
    public PagerController pagerController;
    /** State of the congregation file export: 0 idle, 2 running. */
    public int appFileStatus;
    public NotificationBuilder notificationBuilder;
    public NotificationManager notificationManager;
    public ProgressDialog progressDialog;
    /** The card action waiting for its activity, -1 for none. */
    public int lastMenuId = -1;
    /** What the quick button "Menu" opens, and at which edge. */
    public NavigationDrawerFragment menuController;
    public int menuState = GravityCompat.START;
    public DrawerLoaderCallback drawerCallback;
    public MainUpdateCallback updateCallback;
    public ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util.AppUtils.setupToolbarActivity(this, R.layout.activity_main, getString(R.string.app_name), false);
        long groupId = -2L;
        if (savedInstanceState != null && savedInstanceState.containsKey("Year")) {
            currentReportDate = new DateValue(savedInstanceState);
            groupId = savedInstanceState.getLong("idGroup");
        } else {
            currentReportDate = SecretaryUtils.getCurrentDate();
            // The report month, shown by its name.
            currentReportDate.setType(1);
        }
        drawerCallback = new DrawerLoaderCallback(this);
        updateCallback = new MainUpdateCallback(this);
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        menuController = drawerFragment;

        pager = findViewById(R.id.pager);
        pagerController = new PagerController(this, getSupportFragmentManager(), currentReportDate, groupId);
        pager.setAdapter(pagerController);

        LinearLayout bar = findViewById(R.id.quick_buttons);
        ReportPresenter presenter = new ReportPresenter(this);
        LayoutInflater inflater = getLayoutInflater();
        addQuickButton(inflater, bar, presenter, 9, R.string.quick_reports, R.drawable.ic_quick_reports);
        addQuickButton(inflater, bar, presenter, 10, R.string.quick_publishers, R.drawable.ic_quick_publishers);
        addQuickButton(inflater, bar, presenter, 11, R.string.quick_s21, R.drawable.ic_quick_reminders);
        addQuickButton(inflater, bar, presenter, 20, R.string.quick_attendance, R.drawable.ic_quick_attendance);
        addQuickButton(inflater, bar, presenter, 100, R.string.quick_menu, R.drawable.ic_quick_menu);

        // The database is created here, once, before the drawer's loader and AuthLoadTask open it.
        MyApplication.openDatabase(this, true).close();
        initLoader(1, null, drawerCallback);
        // The database is made ready; the task then loads everything again and asks for the PIN.
        new AuthLoadTask((MyApplication) getApplication(), this, this).execute();
        if (savedInstanceState == null) {
            showStartPrompt();
            // An update that is ready is offered or installed; one not yet due marks the drawer.
            AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnSuccessListener(updateCallback);
        }
    }

    private void addQuickButton(LayoutInflater inflater, LinearLayout bar, ReportPresenter presenter, int code, int label, int icon) {
        ResponseViewHolder button = new ResponseViewHolder(inflater, bar, presenter);
        button.code = code;
        ((TextView) button.names).setText(label);
        ((ImageView) button.values).setImageResource(icon);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        currentReportDate.saveToBundle(outState);
        outState.putLong("idGroup", pagerController.entityId);
    }

    /** Adds the report month and the group to the intent of a list. */
    public void addListExtras(Intent intent) {
        currentReportDate.putExtra(intent, "Month");
        currentReportDate.putExtra(intent, "Year");
        intent.putExtra("idGroup", pagerController.entityId);
    }

    /**
     * Loads again what the screen shows: the drawer unless keepDrawer, and the pages when
     * reloadPages.
     */
    public void restartLoaders(boolean keepDrawer, boolean reloadPages) {
        if (!keepDrawer) {
            restartLoader(1, null, drawerCallback);
        }
        if (reloadPages) {
            reloadPage(pagerController.summaryFragment);
            reloadPage(pagerController.detailFragment);
        }
    }

    private static void reloadPage(BaseFragment page) {
        if (page != null && page.loaderCallbacks != null && page.isAdded()) {
            page.restartLoader(page.getStateBundle());
        }
    }

    /** Loads everything again, as after a restore or an import of the database. */
    public void refreshAllLoaders() {
        restartLoaders(false, true);
    }

    /** An update is ready: the drawer shows it on its first entry. */
    public void markItemChanged() {
        restartRequested = true;
        restartLoader(1, null, drawerCallback);
    }

    /** Locks the report month once the user confirmed it, then shows the new state. */
    public void updateAdjustmentsState(boolean confirmed) {
        if (confirmed) {
            AttendanceDatabase database = new AttendanceDatabase(this, false);
            try {
                database.openDatabase();
                database.lockMonth(currentReportDate);
            } catch (Exception e) {
                AppUtils.showActivityError(e, this);
            } finally {
                database.close();
            }
        }
        restartLoaders(false, true);
    }

    /** Shows another report month. */
    public void setReportDate(DateValue date) {
        currentReportDate = date;
        pagerController.reportDate = date;
        updateCallback.onPeriodChanged(0, pagerController.entityId, false);
        restartLoader(1, null, drawerCallback);
    }

    /**
     * The S-1 of the month as text, when no S-1 form is set: shown in a dialog that can share it.
     * Called from the export thread.
     */
    public static void exportS1Report(final MainActivity activity, final DateValue date) {
        ServiceReport report = new ServiceReport(activity, date);
        final StringBuilder text = new StringBuilder();
        text.append('\n').append(activity.getString(R.string.s1_title, date.toDisplayString(activity)));
        appendLine(activity, text, R.string.s1_publishers, report.reportCount);
        appendLine(activity, text, R.string.s1_bible_studies, report.bibleStudies);
        appendLine(activity, text, R.string.s1_auxiliary_count, report.auxReportCount);
        appendLine(activity, text, R.string.s1_auxiliary_hours, report.auxHours);
        appendLine(activity, text, R.string.s1_auxiliary_studies, report.auxBibleStudies);
        appendLine(activity, text, R.string.s1_regular_count, report.altReportCount);
        appendLine(activity, text, R.string.s1_regular_hours, report.altHours);
        appendLine(activity, text, R.string.s1_regular_studies, report.altBibleStudies);
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.drawer_s1_text)
                .setMessage(text.substring(1))
                .setPositiveButton(R.string.share, new DialogActionListener(activity, text, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    private static void appendLine(MainActivity activity, StringBuilder text, int label, int value) {
        text.append('\n').append(activity.getString(label)).append(": ").append(value);
    }

    @Override
    public void onNavigationItemSelected(AttendanceFilter item) {
        int id = (int) item.id;
        switch (id) {
            case 0:
                // The drawer's top entry, enabled when an update waits: offer it again.
                if (restartRequested) {
                    AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnSuccessListener(drawerCallback);
                }
                break;
            case -2:
                showMonthPicker();
                break;
            case -5:
                openList(1, 10);
                break;
            case -7:
                pager.setCurrentItem(0);
                break;
            case -6:
                pager.setCurrentItem(1);
                break;
            case -8:
                showAdjustments();
                break;
            case -9:
                new Thread(new ExportS1Task(this, currentReportDate, 1)).start();
                break;
            case -10:
                updateCallback.execute();
                break;
            case -3:
                openList(4, 50);
                break;
            case -4:
                openList(2, 11);
                break;
            case -15:
                openList(6, -1);
                break;
            case -13:
                GeneralPreference.OpenListGroupsService(this);
                break;
            case -11:
                if (getSupportFragmentManager().findFragmentByTag("appfile_fragment") == null) {
                    getSupportFragmentManager().beginTransaction().add(new AppFileFragment(), "appfile_fragment").commit();
                }
                break;
            case -12:
                DriveBackupManager manager = new DriveBackupManager(this, DriveBackupManager.loadAccountName(this));
                manager.mainActivity = this;
                manager.loadBackupInfo();
                break;
            case -14:
                util.AppUtils.openPreferences(this, null);
                break;
            default:
                // A favourite publisher.
                if (id > 0) {
                    SecretaryUtils.openPublisherDetail(this, id, item.title, 1, currentReportDate, REQUEST_LIST, false);
                }
                break;
        }
    }

    /** listMode is the extra's form (the list's mode less one, as PublisherListActivity reads it). */
    private void openList(int listMode, int option) {
        Intent intent = new Intent(this, PublisherListActivity.class);
        intent.putExtra("ListMode", listMode);
        // The reminder list (extra 2) lets rows be checked: its add button reminds them all at once.
        intent.putExtra("ForMultiSelection", listMode == 2);
        if (option != -1) {
            intent.putExtra("Option", option);
        }
        addListExtras(intent);
        startActivityForResult(intent, REQUEST_LIST);
    }

    /** The last twelve months; the one picked becomes the report month. */
    private void showMonthPicker() {
        final DateValue[] months = new DateValue[12];
        CharSequence[] names = new CharSequence[months.length];
        DateValue month = SecretaryUtils.getCurrentDate();
        month.setType(1);
        for (int i = 0; i < months.length; i++) {
            months[i] = month.copy();
            names[i] = months[i].toDisplayString(this);
            month.addMonths(-1);
        }
        new AlertDialog.Builder(this).setTitle(R.string.drawer_report_month)
                .setItems(names, (dialog, which) -> setReportDate(months[which]))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The adjustments of the month, or first the offer to lock an unlocked month. */
    private void showAdjustments() {
        boolean locked = groupList instanceof ListItemOwner && ((ListItemOwner) groupList).monthLocked;
        if (locked) {
            openAdjustments();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.drawer_lock_month)
                .setMessage(getString(R.string.lock_month_message, currentReportDate.toDisplayString(this)))
                .setPositiveButton(R.string.lock_month, new ActionDialogClickListener(this, 8))
                .setNeutralButton(R.string.drawer_adjustments, (dialog, which) -> openAdjustments())
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void openAdjustments() {
        if (pagerController.summaryFragment != null && pagerController.summaryFragment.totalCard != null) {
            pagerController.summaryFragment.totalCard.openAdjustments();
        }
    }

    /**
     * At most one question on start: rate the app, back up online, watch the videos, each asked
     * again only after its wait.
     */
    private void showStartPrompt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("RatedPrefIntent") && util.AppUtils.isDaysElapsed(prefs, "RatedPrefLastTime", 30)) {
            new AlertDialog.Builder(this).setTitle(R.string.prompt_rate_title).setMessage(R.string.prompt_rate_message)
                    .setPositiveButton(R.string.prompt_rate, new ActionDialogClickListener(this, 0))
                    .setNeutralButton(R.string.prompt_later, new PrefSetterClickListener(this, 30))
                    .setNegativeButton(R.string.prompt_never, new PrefSetterClickListener(this, 3650)).show();
        } else if (!prefs.getBoolean("prefDBOnlineAccountDefault", false) && !prefs.getBoolean("DontAskToEnabled", false)
                && util.AppUtils.isDaysElapsed(prefs, "AskToEnabledLastTime3", 7)) {
            new AlertDialog.Builder(this).setTitle(R.string.prompt_backup_title).setMessage(R.string.prompt_backup_message)
                    .setPositiveButton(R.string.prompt_backup, new ActionDialogClickListener(this, 3))
                    .setNeutralButton(R.string.prompt_later, new ActionDialogClickListener(this, 2))
                    .setNegativeButton(R.string.prompt_never, new ActionDialogClickListener(this, 1)).show();
        } else if (!prefs.getBoolean("DontAskToShow", false) && util.AppUtils.isDaysElapsed(prefs, "AskToShowLastTime", 14)) {
            new AlertDialog.Builder(this).setTitle(R.string.prompt_videos_title).setMessage(R.string.prompt_videos_message)
                    .setPositiveButton(R.string.prompt_videos, new ActionDialogClickListener(this, 6))
                    .setNeutralButton(R.string.prompt_later, new ActionDialogClickListener(this, 5))
                    .setNegativeButton(R.string.prompt_never, new ActionDialogClickListener(this, 4)).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_pioneer_hours) {
            new Thread(new TaskRunnable(this, currentReportDate, new PublisherFilter(-2L), 10)).start();
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            util.AppUtils.openPreferences(this, null);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PIN:
                if (resultCode != RESULT_OK) {
                    // The lock was not passed.
                    finish();
                } else if (data != null && data.getBooleanExtra("DataReset", false)) {
                    refreshAllLoaders();
                }
                break;
            case REQUEST_LIST:
            case REQUEST_ADJUSTMENTS:
                restartLoaders(false, true);
                break;
            case REQUEST_SETTINGS:
                if (data != null && data.getBooleanExtra("RESTART_ACTIVITY", false)) {
                    // Theme or language changed: the screen is made again with them.
                    new Handler(Looper.getMainLooper()).post(new DispatchRunnable(getApplication(), this, 9));
                } else {
                    restartLoaders(false, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return;
        }
        if (requestCode == 24219) {
            // The contacts the database links to can now be checked.
            new AuthLoadTask((MyApplication) getApplication(), this, this).execute();
        } else if (requestCode == 21) {
            // The favourites' photos can now be shown.
            restartLoader(1, null, drawerCallback);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerFragment != null && drawerFragment.drawerLayout != null
                && drawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerFragment.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
