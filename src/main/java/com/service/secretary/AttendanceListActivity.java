/*
 * Shows a group's attendance in a two-tab pager with a navigation drawer of groups, a two-entry
 * filter spinner and export and share actions. At startup the code restores or builds monthDate
 * and yearDate, reads the saved group from the "attendance" preferences, wires the pager and
 * spinner adapters, and starts loader 0, whose result fills the drawer and calls updateGroup.
 * Spinner and drawer changes reach the report and card fragments through applyFilter and
 * updateGroup, which push the filter id, date and group into them and reload. changeTracker keeps
 * one saved view before a jump, and the Back key restores it. dateFor picks yearDate for filter id
 * 5 and monthDate for any other id.
 */
package com.service.secretary;

import app.loader.LoaderCallbacks;

import app.loader.LoaderManager;

import app.loader.AsyncLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.attendance.StringUtils;
import app.listener.ActionClickListener;
import common.AppUtils;
import app.compat.SecretaryUtils;
import app.database.AttendanceFilter;
import app.database.MonthSpinnerAdapter;
import app.markup.MarkupWriter;
import app.model.DateValue;
import app.model.DialogActionClickListener;
import app.report.AttendanceGraphCallbacks;
import model.OptionsListener;
import app.model.PublisherFilter;
import app.model.SelectionCallbacks;
import app.report.AttendanceGraphFragment;
import report.AttendancePagerAdapter;
import report.ChangeTracker;
import report.GroupPickerCallback;
import app.report.GroupReportFragment;
import app.report.ListDataLoader;
import app.report.ReportExportTask;
import report.ReportListener;
import app.report.ReportLoadTask;
import app.tasks.TaskDispatcher;

import com.apache.fab.FloatingActionButton;
import com.service.common.NavigationDrawerFragment;
import com.service.secretary.preferences.ExportS1Preference;
import com.service.secretary.preferences.GeneralPreference;

import app.actions.ActionRunnable;

import export.AttendanceExportTask;

import app.action.ExportType;
import app.action.StorageFile;

import base.ListSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callbacks, selection listener and report listener, so the drawer,
 * spinner, fragments and dialogs all call back into this one object and share its fields.
 */
public class AttendanceListActivity extends ListSource implements AttendanceGraphCallbacks, SelectionCallbacks, LoaderCallbacks, OptionsListener, ReportListener {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Row data of the last clicked or long-pressed entry. onItemSelected fills it from the cursor
     * and onCreateItemMenu loads it by row id; openDetail and the remove action in
     * onContextItemSelected read it.
     */
    public Bundle currentBundle;
    /**
     * Result handed back to the caller. It becomes RESULT_OK once data may have changed, and it is
     * saved as "ResultOk" so a recreated activity reports it again.
     */
    public int resultCode = Activity.RESULT_CANCELED;
    public NavigationDrawerFragment navigationDrawer;
    /**
     * Group whose attendance is shown. updateGroup stores its id and name under "_id" and "Name",
     * and onCreate reads them back.
     */
    public AttendanceFilter currentGroup;
    /**
     * Date used for every filter id except 5, which uses yearDate instead (see dateFor).
     */
    public DateValue monthDate;
    public DateValue yearDate;
    public MonthSpinnerAdapter monthAdapter;
    public AttendancePagerAdapter pagerAdapter;
    public MenuItem primaryMenuItem;
    public MenuItem secondaryMenuItem;
    public MenuItem sortMenuItem;
    /**
     * Set to this in onCreate before the first initLoader; restartLoader calls pass it, so they
     * need onCreate to have run.
     */
    public AttendanceListActivity loaderCallbacks;
    /**
     * One-step undo for jumps: changed marks a pending restore, and lastDate and lastGroup hold
     * monthDate and the filter id from before the jump.
     */
    public final ChangeTracker changeTracker = new ChangeTracker(this);
    public MenuItem sortOrderItem;
    /**
     * Caches the "learned_detail" preference once it reads true, so the preference is not read
     * again on later results.
     */
    public boolean detailLearned = false;
    /**
     * Id of the last options item sent to runMenuAction. It is kept across recreation so a
     * permission result can replay the same action.
     */
    public int lastMenuId = -1;

    @Override
    public final void select(MarkupWriter loader) {
        // Snapshots the current state before monthDate is replaced, so Back in onKeyUp can return
        // to it.
        changeTracker.changed = true;
        changeTracker.lastDate = monthDate;
        changeTracker.lastGroup = getSelectedFilter().id;
        // monthDate takes the target's copy() rather than the marker's own DateValue.
        monthDate = ((DateValue) loader.target).copy();
        // Switches the spinner to entry id 1, which uses monthDate, and applies that filter so the
        // jumped-to month is shown.
        monthAdapter.selectById(1L);
        applyFilter(1L);
    }

    @Override
    public final void clearAdapter() {
        monthAdapter.clear();
    }

    @Override
    public final void onNavigationItemSelected(AttendanceFilter selected) {
        // Negative ids are actions, not groups, so the drawer is re-checked at the current group's
        // position, or at position 1 when findPositionById gives no valid position.
        if (selected.id < 0) {
            if (!navigationDrawer.setCheckedItem(navigationDrawer.findPositionById(currentGroup.id)))
                navigationDrawer.setCheckedItem(1);
        }
        // Example: id -4 re-checks the current group and opens preferences; -2 opens the group
        // list; any other negative id does nothing more; 0 or above switches the group.
        switch (selected.id) {
            case -4:
                AppUtils.openPreferences(this, null);
                break;
            case -2:
                GeneralPreference.OpenListGroupsService(this);
                break;
            default: if (selected.id >= 0) {
                AppUtils.showToast(this, getString(R.string.toast_month_changed, selected.name), 0);
                updateGroup(selected);
                // Positive ids get a one-time notice, keyed "GroupAttendance"; id 0 does not.
                if (selected.id > 0)
                    AppUtils.showOnceDialog(this, R.string.group_attendance, getString(R.string.feature_persistence_warning), "GroupAttendance");
            }
        }
    }

    @Override
    public final void notifyClicked() {
        // Opens the edit dialog for the group now shown; GroupPickerCallback receives the outcome.
        AttendanceFilter entry = currentGroup;
        AppUtils.showEntryDialog(entry.name, entry.id, this, getString(R.string.title_edit_group), new GroupPickerCallback(this));
    }

    @Override
    public final void onLoadFinished(AsyncLoader loader, Object data) {
        List list = (List) data;
        // Only loader 0, the group list, is handled here; results with other ids are ignored.
        if (loader.id == 0) {
            DrawerLayout layout = findViewById(R.id.drawer_layout);
            // Rebuilds the drawer with the new list while keeping its previously selected
            // position.
            navigationDrawer.setup(layout, list, navigationDrawer.selectedPosition, -1L);
            //noinspection ConstantConditions
            AttendanceFilter selectedItem = navigationDrawer.getSelectedItem();
            // An empty selection or an action entry (negative id) cannot be shown as a group, so
            // the current group's position is re-checked, with position 1 as the fallback.
            if (selectedItem == null || selectedItem.id < 0) {
                if (!navigationDrawer.setCheckedItem(navigationDrawer.findPositionById(currentGroup.id)))
                    navigationDrawer.setCheckedItem(1);
            }
            // updateGroup returns at once on null, and otherwise applies the drawer's selection.
            updateGroup(navigationDrawer.getSelectedItem());
        }
    }

    @Override
    public final void onItemSelected(Cursor cursor, View view) {
        // The second argument to cursorToBundle is false; the bundle is kept for openDetail and
        // the filter 5 branch below.
        currentBundle = AppUtils.cursorToBundle(cursor, false);
        if (getSelectedFilter().id == 5L) {
            // Yearly view: remember the current state and open the clicked month in the monthly view
            changeTracker.changed = true;
            changeTracker.lastDate = monthDate;
            changeTracker.lastGroup = getSelectedFilter().id;
            // Example: a row with Year Y and Month M sets monthDate to day 1 of that month.
            monthDate = new DateValue(currentBundle.getInt("Year"), currentBundle.getInt("Month"), 1);
            // Position 0 is the entry with id 1, because onCreate adds id 1 first and id 5 second.
            monthAdapter.selectPosition(0, false);
        } else {
            openDetail();
        }
    }

    @Override
    public final AsyncLoader onCreateLoader(int id, Bundle bundle) {
        // Both the id and the bundle are ignored; a new ListDataLoader is built for any request.
        return new ListDataLoader(this, 0);
    }

    @Override
    public final void onLoaderReset() {
    }

    @Override
    public final boolean onFilterLongClick(AttendanceFilter selected) {
        // Only groups with a positive id can be edited; returning false leaves the long click
        // unconsumed for id 0 and action entries.
        if (selected.id > 0) {
            AppUtils.showEntryDialog(selected.name, selected.id, this, getString(R.string.title_edit_group), new GroupPickerCallback(this));
            return true;
        } else
            return false;
    }

    @Override
    public final void onRefreshRequested() {
        // Marks the result OK so the caller learns the data changed, then reloads the drawer's
        // group list.
        resultCode = Activity.RESULT_OK;
        setResult(resultCode);
        restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public final void onCreateItemMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        // Filter id 5 gets no context menu; a click there jumps to the month view in
        // onItemSelected.
        if (getSelectedFilter().id != 5L) {
            currentBundle = SecretaryUtils.loadReportBundle(((AdapterView.AdapterContextMenuInfo) menuInfo).id, this);
            // If no bundle is found for the row id, the menu stays empty, so items 11 and 12 only
            // appear with a usable currentBundle.
            if (currentBundle != null) {
                DateValue groupDate = new DateValue(currentBundle);
                menu.setHeaderTitle(StringUtils.buildTitle(this, groupDate.format(this), currentBundle.getString("GroupDesc")));
                String strData = getString(R.string.attendance).toLowerCase();
                menu.add(0, 11, 0, getString(R.string.open_item, strData));
                menu.add(0, 12, 0, getString(R.string.remove_item, strData));
            }
        }
    }

    /**
     * Open item detail
     */
    public final void openDetail() {
        // Nothing to open until an entry has been clicked or long-pressed.
        if (currentBundle == null)
            return;
        Intent intent = new Intent(this, AttendanceDetailSave.class);
        intent.putExtra("idGroup", (int) currentBundle.getLong("idGroup"));
        intent.putExtra("GroupDesc", currentBundle.getString("GroupDesc"));
        // putExtras merges every field of currentBundle into the intent after the two explicit
        // extras.
        intent.putExtras(currentBundle);
        // Request code 5 makes onActivityResult refresh all pager pages on RESULT_OK.
        startActivityForResult(intent, 5);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is swapped for an empty one, so the extra lookups below work.
        if (data == null) {
            data = new Intent();
        }
        // A restart request passes the result up, then finishes and relaunches with the same
        // intent, recreating the activity from scratch.
        if (data.getBooleanExtra("RESTART_ACTIVITY", false)) {
            Intent intent = getIntent();
            setResult(resultCode, data);
            finish();
            startActivity(intent);
            return;
        }
        // The resultCode parameter shadows the field, so lines that record this activity's own
        // result use this.resultCode.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    pagerAdapter.refreshAll();
                    break;
                case 6:
                    if (!detailLearned) {
                        // The preference is read only while the cached flag is false; once it is
                        // true it stays true.
                        detailLearned = getSharedPreferences("attendance", Context.MODE_PRIVATE).getBoolean("learned_detail", false);
                    }
                    if (!detailLearned) {
                        // Until the detail hint is marked learned, task 14 is posted to the pager
                        // adapter 500 ms later, after the refresh below has been issued.
                        new Handler().postDelayed(new TaskDispatcher(14, pagerAdapter), 500L);
                    }
                    pagerAdapter.refreshAll();
                    break;
                case 1016:
                    SecretaryUtils.handleActivityResult(requestCode, this, data);
                    this.resultCode = Activity.RESULT_OK;
                    setResult(this.resultCode);
                    break;
            }
        }
        // Request code 0 refreshes the pages, reloads the group list and marks the result OK
        // whatever result code came back.
        if (requestCode == 0) {
            pagerAdapter.refreshAll();
            restartLoader(0, null, loaderCallbacks);
            this.resultCode = Activity.RESULT_OK;
            setResult(this.resultCode);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11:
                openDetail();
                return true;
            case 12:
                // The confirmation text uses the same date and group title as the menu header;
                // dialog action 4 receives the answer.
                String message = StringUtils.buildTitle(this, new DateValue(currentBundle).format(this), currentBundle.getString("GroupDesc"));
                DialogActionClickListener clickListener = new DialogActionClickListener(4, this);
                AppUtils.showMessageDialog(this, message, getString(R.string.spinner_uncheck), clickListener);
                return true;
            default: return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.setupToolbarActivity(this, R.layout.activity_list, getString(R.string.pref_title_pagerTitle), true);
        // A saved state restores the dates, last menu id, result and tracker written by
        // onSaveInstanceState; otherwise monthDate comes from the launch extras or the default
        // date.
        if (bundle != null) {
            monthDate = new DateValue("Month", bundle);
            yearDate = new DateValue("Year", bundle);
            lastMenuId = bundle.getInt("lastIdMenu");
            resultCode = bundle.getInt("ResultOk");
            if (resultCode == Activity.RESULT_OK)
                setResult(resultCode);
            AttendanceListActivity owner = changeTracker.activity;
            owner.changeTracker.changed = bundle.getBoolean("lastChanged", false);
            DateValue lastDate = new DateValue("lastDate", bundle);
            ChangeTracker tracker = owner.changeTracker;
            tracker.lastDate = lastDate;
            // lastGroup falls back to 1, the entry that uses monthDate.
            tracker.lastGroup = bundle.getLong("lastGroup", 1L);
        } else {
            if (getIntent().getExtras() != null) {
                Bundle intentBundle = getIntent().getExtras();
                monthDate = new DateValue(intentBundle);
            } else {
                monthDate = StringUtils.defaultDate();
            }
            // A fresh start gives both views the same starting date.
            yearDate = monthDate.copy();
        }
        SharedPreferences prefs = getSharedPreferences("attendance", Context.MODE_PRIVATE);
        // Without a saved group the id is 0 and the name is the category_all string; id 0 titles
        // the bar with the congregation name.
        int idGroup = (int) prefs.getLong("_id", 0L);
        String nameGroup = prefs.getString("Name", getString(R.string.category_all));
        currentGroup = new AttendanceFilter(idGroup, nameGroup);
        ViewPager pager = findViewById(R.id.pager);
        // The pager adapter is built first because the spinner adapter below is constructed with
        // it.
        this.pagerAdapter = new AttendancePagerAdapter(this, pager, currentGroup);
        this.pagerAdapter.addTab(R.string.group_attendance, 0);
        this.pagerAdapter.addTab(R.string.reports, 1);
        this.monthAdapter = new MonthSpinnerAdapter(this, getSupportActionBar(), this.pagerAdapter, 1L, "attendance");
        this.monthAdapter.listener = new ActionRunnable(17, this);
        this.pagerAdapter.selected = this.monthAdapter.getItemIdAt(1);
        this.pagerAdapter.sortAscending = prefs.getBoolean("sortASC", false);
        // The pager's current date follows the selected filter id via dateFor; initialDate keeps a
        // copy of the starting date.
        this.pagerAdapter.currentDate = dateFor(this.pagerAdapter.selected);
        this.pagerAdapter.initialDate = this.pagerAdapter.currentDate.copy();
        // The reports tab is only enabled when the adapter reports more than one page.
        this.pagerAdapter.setTabEnabled(1, this.pagerAdapter.pageCount > 1);
        this.pagerAdapter.changeListener = new ActionRunnable(16, this);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        long initialSelection = this.pagerAdapter.selected;
        ArrayList<PublisherFilter> items = new ArrayList<>();
        String defaultItem = getString(R.string.category_congregation);
        // Spinner entries are id 1 (monthDate) and id 5 (yearDate); label and value are the same
        // string.
        items.add(new PublisherFilter(defaultItem, defaultItem, 1L));
        defaultItem = getString(R.string.category_not_group);
        items.add(new PublisherFilter(defaultItem, defaultItem, 5L));
        String mainTitle = currentGroup.id == 0 ? ExportS1Preference.getCongregationName(this, getString(R.string.category_all)) : currentGroup.name;
        String subTitle = StringUtils.formatMonthTitle(this, dateFor(initialSelection), (int) initialSelection);
        this.monthAdapter.setItems(items, initialSelection);
        this.monthAdapter.titleChanged = true;
        this.monthAdapter.title = mainTitle;
        this.monthAdapter.setSubTitle(subTitle);
        // When the adapter holds no items, the action bar is titled directly, since the spinner's
        // own title is not used.
        if (this.monthAdapter.items == null) {
            this.monthAdapter.actionBar.setTitle(mainTitle);
            this.monthAdapter.actionBar.setSubtitle(subTitle);
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new ActionClickListener(6, this));
        loaderCallbacks = this;
        // forceLoad starts loader 0 at once; its result arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks).forceLoad();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.attendance, menu);
        primaryMenuItem = menu.findItem(R.id.action_report_share_excel);
        secondaryMenuItem = menu.findItem(R.id.action_report_excel);
        // Export items are enabled only for filter id 1 (see setExportEnabled).
        setExportEnabled(pagerAdapter.selected);
        sortMenuItem = menu.findItem(R.id.sort_menu);
        SubMenu subMenu = sortMenuItem.getSubMenu();
        // Sort item id 6, which onOptionsItemSelected handles, is added in code rather than from
        // the menu resource.
        sortOrderItem = subMenu.add(Menu.NONE, 6, 2, R.string.sort_desc);
        sortOrderItem.setCheckable(true);
        setSortOptionChecked(sortOrderItem, pagerAdapter.sortAscending);
        // Sort mode 1 hides the sort menu and 0 shows it; any other value leaves its visibility as
        // inflated.
        switch (pagerAdapter.getSortMode()) {
            case 1:
                if (sortMenuItem != null)
                    sortMenuItem.setVisible(false);
                break;
            case 0:
                if (sortMenuItem != null)
                    sortMenuItem.setVisible(true);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // The adapters are cleared and the fragments released before super.onDestroy.
        if (monthAdapter != null)
            monthAdapter.clear();
        if (pagerAdapter != null)
            pagerAdapter.releaseFragments();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A pending jump is undone once: the flag is cleared, so the next Back goes to the
            // default handling.
            if (changeTracker.changed) {
                // Back returns to the view saved before the last jump
                changeTracker.changed = false;
                monthDate = changeTracker.lastDate.copy();
                // The spinner is only moved when the saved filter differs; applyFilter then
                // reloads with the restored date.
                if (changeTracker.lastGroup != getSelectedFilter().id) {
                    monthAdapter.selectById(changeTracker.lastGroup);
                }
                applyFilter(changeTracker.lastGroup);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the item first (for example the drawer toggle) and handles it alone
        // if it returns true.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity only when the drawer is initialized or has no toggle,
                // and still returns false.
                if (navigationDrawer.isDrawerInit || navigationDrawer.drawerToggle == null) {
                    finish();
                }
                return false;
            case R.id.refresh_list:
                GeneralPreference.OpenListGroupsService(this);
                return true;
            case R.id.action_clear_attendance:
                long idClear = getSelectedFilter().id;
                // Clears the attendance for the current filter id and its date from dateFor;
                // applyFilter then refreshes the views.
                StringUtils.clearAttendance((int) idClear, dateFor(idClear));
                applyFilter(idClear);
                return true;
            case R.id.action_fill_attendance:
                long idFill = getSelectedFilter().id;
                StringUtils.fillAttendance((int) idFill, dateFor(idFill));
                applyFilter(idFill);
                return true;
            case 6:
                // setSortOptionChecked always leaves the item checked, so this is normally icon !=
                // null, which flips the order. Example: sortASC false gives an icon; a tap yields
                // true, saves sortASC true and clears the icon; the next tap yields false.
                boolean checked = item.getIcon() != null || !item.isChecked();
                GroupReportFragment reportFragment = pagerAdapter.reportFragment;
                // The report reloads only when its order really changes.
                if (reportFragment != null && reportFragment.orderAsc != checked) {
                    reportFragment.orderAsc = checked;
                    reportFragment.reloadWithSort(reportFragment.getStateBundle());
                }
                SharedPreferences.Editor editor = getSharedPreferences("attendance", Context.MODE_PRIVATE).edit();
                editor.putBoolean("sortASC", checked);
                editor.apply();
                setSortOptionChecked(item, checked);
                return true;
            case R.id.open_preferences:
                AppUtils.openPreferences(this, null);
                return true;
            default:
                // The id is stored before running so onRequestPermissionsResult can replay the
                // same action.
                lastMenuId = item.getItemId();
                AttendanceGraphFragment cardFragment = pagerAdapter.cardFragment;
                if (cardFragment != null) {
                    CardAttendance card = cardFragment.attendanceView;
                    if (card != null) {
                        // Resets the card view's pending action before runMenuAction may hand it
                        // the click.
                        card.actionId = -1;
                    }
                }
                return runMenuAction();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, both codes replay the stored menu action; when denied, only 8502 replays
        // it.
        if (AppUtils.checkPermissionResult(this, requestCode, grantResults)) {
            switch (requestCode) {
                case 8501:
                case 8502:
                    runMenuAction();
                    break;
            }
        } else {
            switch (requestCode) {
                case 8502:
                    runMenuAction();
                    break;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match the ones onCreate reads when restoring; null dates are not written.
        outState.putInt("ResultOk", resultCode);
        outState.putInt("lastIdMenu", lastMenuId);
        if (monthDate != null)
            monthDate.saveTo("Month", outState);
        if (yearDate != null)
            yearDate.saveTo("Year", outState);
        outState.putBoolean("lastChanged", changeTracker.changed);
        if (changeTracker.lastDate != null)
            changeTracker.lastDate.saveTo("lastDate", outState);
        outState.putLong("lastGroup", changeTracker.lastGroup);
    }

    public final boolean runMenuAction() {
        // Dispatches on the stored id, so it works both from a menu tap and from a later
        // permission result.
        switch (lastMenuId) {
            case R.id.action_report_excel:
                GroupReportFragment graph = pagerAdapter.reportFragment;
                // The report exports read group, date, report option and order from the report
                // fragment, so they match what it shows; without the fragment nothing is exported.
                if (graph != null) {
                    FragmentActivity activity = graph.getActivity();
                    AttendanceFilter groupFilter = graph.group;
                    DateValue month = graph.options;
                    int reportType = graph.option;
                    StorageFile excelFile = AppUtils.getXlsExportTarget(activity);
                    // The export starts only when requestStoragePermission returns true; otherwise
                    // nothing starts here, and onRequestPermissionsResult can call this method
                    // again with the same lastMenuId.
                    if (excelFile.requestStoragePermission(activity)) {
                        // Each export runs on a new thread.
                        new Thread(new ReportExportTask(activity, month, groupFilter, reportType, excelFile, ExportType.Export)).start();
                    }
                }
                return true;
            case R.id.action_report_html:
                graph = pagerAdapter.reportFragment;
                if (graph != null) {
                    FragmentActivity activity = graph.getActivity();
                    AttendanceFilter groupFilter = graph.group;
                    DateValue month = graph.options;
                    int reportType = graph.option;
                    boolean assending = graph.orderAsc;
                    new Thread(new ReportLoadTask(activity, groupFilter, month, reportType, assending, ExportType.Export)).start();
                }
                return true;
            case R.id.action_report_exp_excel:
                // Attendance exports use currentGroup and the current filter's date instead of the
                // report fragment's state.
                new Thread(new AttendanceExportTask(this, ExportType.Export, currentGroup, dateFor(getSelectedFilter().id))).start();
                return true;
            case R.id.action_report_share_excel:
                graph = pagerAdapter.reportFragment;
                if (graph != null) {
                    FragmentActivity activity = graph.getActivity();
                    AttendanceFilter groupFilter = graph.group;
                    DateValue month = graph.options;
                    int reportType = graph.option;
                    StorageFile excelFile = AppUtils.getXlsExportTarget(activity);
                    if (excelFile.requestStoragePermission(activity)) {
                        new Thread(new ReportExportTask(activity, month, groupFilter, reportType, excelFile, ExportType.Share)).start();
                    }
                }
                return true;
            case R.id.action_report_share_html:
                graph = pagerAdapter.reportFragment;
                if (graph != null) {
                    FragmentActivity activity = graph.getActivity();
                    AttendanceFilter groupFilter = graph.group;
                    DateValue month = graph.options;
                    int reportType = graph.option;
                    boolean assending = graph.orderAsc;
                    new Thread(new ReportLoadTask(activity, groupFilter, month, reportType, assending, ExportType.Share)).start();
                }
                return true;
            case R.id.action_report_share_exp_excel:
                new Thread(new AttendanceExportTask(this, ExportType.Share, currentGroup, dateFor(getSelectedFilter().id))).start();
                return true;
            default:
                // Any other id goes to the card view's onActionClick; false is returned when there
                // is no card fragment or view.
                AttendanceGraphFragment cardFragment = pagerAdapter.cardFragment;
                boolean handled = false;
                if (cardFragment != null) {
                    CardAttendance card = cardFragment.attendanceView;
                    if (card != null) {
                        handled = card.onActionClick();
                    }
                }
                return handled;
        }
    }

    public final void applyFilter(long filterId) {
        // The filter id doubles as the fragments' option value, for example 1 or 5.
        int type = (int) filterId;
        monthAdapter.setSubTitle(StringUtils.formatMonthTitle(this, dateFor(filterId), type));
        DateValue date = dateFor(filterId);
        GroupReportFragment report = pagerAdapter.reportFragment;
        // The report is reloaded only when its option or date differs from the new one.
        if (report != null && (report.option != type || !report.options.isSameDate(date))) {
            boolean wasMonthly = report.option == 1;
            report.option = type;
            report.options = date.copy();
            report.reloadWithSort(report.getStateBundle());
            // switching between the monthly and the other views changes the layout
            if (wasMonthly != (report.option == 1)) {
                report.setAdapter(report.createAdapter());
            }
        }
        AttendanceGraphFragment cardFragment = pagerAdapter.cardFragment;
        // Same change test for the card fragment; it is skipped when option and date already
        // match.
        if (cardFragment != null && (cardFragment.option != type || !cardFragment.dayArgs.isSameDate(date))) {
            cardFragment.option = type;
            cardFragment.dayArgs = date.copy();
            Bundle bundle = cardFragment.getStateBundle();
            LoaderCallbacks callbacks = (LoaderCallbacks) cardFragment.loaderCallbacks;
            if (callbacks != null) {
                LoaderManager manager = LoaderManager.getInstance(cardFragment);
                // A running loader is destroyed before the restart, so loader 0 starts again with
                // the new state bundle.
                if (manager.hasRunningLoaders()) {
                    manager.destroyLoader(0);
                }
                manager.restartLoader(0, bundle, (LoaderCallbacks) callbacks).forceLoad();
            }
        }
    }

    public final void updateGroup(AttendanceFilter selectedItem) {
        if (selectedItem == null)
            return;
        boolean update = currentGroup == null;
        if (!update) {
            // The group is replaced when there is none yet, its id differs, or namesMatch rejects
            // the names, so a renamed group with the same id is picked up too.
            int compare = Integer.compare(selectedItem.id, currentGroup.id);
            if (compare != 0) {
                update = true;
            }
            if (!update)
                update = !StringUtils.namesMatch(selectedItem.name, currentGroup.name);
        }
        if (update) {
            currentGroup = selectedItem;
            SharedPreferences.Editor editor = getSharedPreferences("attendance", Context.MODE_PRIVATE).edit();
            // Persisted so onCreate restores the same group on the next start.
            editor.putLong("_id", currentGroup.id);
            editor.putString("Name", currentGroup.name);
            editor.apply();
            monthAdapter.title = selectedItem.id == 0 ? ExportS1Preference.getCongregationName(this, getString(R.string.category_all)) : selectedItem.name;
            monthAdapter.titleChanged = true;
            monthAdapter.notifyDataSetChanged();
            // The new group is pushed into the pager and into each existing fragment before
            // refreshAll reloads them.
            pagerAdapter.group = currentGroup;
            GroupReportFragment report = pagerAdapter.reportFragment;
            if (report != null) {
                report.group = currentGroup;
            }
            AttendanceGraphFragment cardFragment = pagerAdapter.cardFragment;
            if (cardFragment != null) {
                cardFragment.groupInfo = currentGroup;
            }
            pagerAdapter.refreshAll();
        }
    }

    public final PublisherFilter getSelectedFilter() {
        List items = monthAdapter.items;
        // Returns the spinner's selected entry, or null when no items are set; callers read .id
        // directly.
        return items != null ? (PublisherFilter) items.get(monthAdapter.spinner.getSelectedItemPosition()) : null;
    }

    public final DateValue dateFor(long idGroup) {
        // Example: id 5 gives yearDate; 1, or any other id, gives monthDate.
        return (int) idGroup == 5 ? yearDate : monthDate;
    }

    public final void setExportEnabled(long sector) {
        // Only sector 1 enables both export items; the null checks cover items missing from the
        // inflated menu.
        boolean enabled = sector == 1L;
        if (primaryMenuItem != null)
            primaryMenuItem.setEnabled(enabled);
        if (secondaryMenuItem != null)
            secondaryMenuItem.setEnabled(enabled);
    }

    private void setSortOptionChecked(MenuItem item, boolean checked) {
        // The item is always checked; the sort item's icon is cleared and set to the done icon
        // only when the order is descending, so the icon alone marks descending.
        item.setChecked(true);
        sortOrderItem.setIcon(null);
        if (!checked)
            item.setIcon(R.drawable.ic_done);
    }
}
