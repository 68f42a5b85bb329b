/*
 * Shows a list of rows from a "publishers" table in one of several list modes, chosen by the
 * launching intent, and lets the user sort, group, filter by period, select rows and launch
 * export, share and import work. onCreate reads the mode, restores saved state and builds three
 * parts: the group spinner (listAdapter, filled by loader 0 in onLoadFinished), the navigation
 * drawer of filter options, and the ReportPagerAdapter, which holds the live PersonListFragment.
 * Sort, group and filter changes are written into the pager adapter first and then pushed to the
 * fragment if one exists; otherwise the adapter gets a pending-refresh flag. Menu and row actions
 * record lastIdMenu, lastPosition and listIdsChecked before dispatching, so
 * onRequestPermissionsResult can run the same action again after a permission prompt. Edits made
 * in child activities come back through onActivityResult, and finishWithResult marks this
 * activity's own result so its caller can refresh.
 */
package com.service.secretary;

import app.attendance.StringUtils;

import adapter.CursorListAdapter;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.apache.fab.FloatingActionButton;
import com.service.common.NavigationDrawerFragment;
import com.service.common.preferences.ImportPreferenceBase;
import com.service.common.widgets.EditTextDate;
import com.service.secretary.preferences.ExportPreference;
import com.service.secretary.preferences.ExportS1Preference;
import com.service.secretary.preferences.GeneralPreference;
import com.service.secretary.preferences.ImportPreference;

import util.AppUtils;


import app.actions.ActionRunnable;

import app.loader.AsyncLoader;

import app.loader.LoaderCallbacks;

import base.ListSource;

import app.model.CursorListFragment;
import app.model.DateValue;
import app.model.DialogActionListener;
import app.model.FileListAdapter;
import app.model.IntentDialogListener;
import app.model.SelectionCallbacks;
import model.MenuStateListener;
import model.NavigationCallbacks;
import app.model.PublisherFilter;
import app.model.PublisherListLoadTask;
import model.RefreshListener;
import app.model.TimeSpan;

import app.database.AttendanceFilter;
import database.DatabaseHelper;
import app.database.MonthSpinnerAdapter;
import app.database.NameOrderTerm;
import app.database.OrderTerm;
import app.database.ReportItem;
import app.database.SelectBuilder;
import app.database.SimpleOrderTerm;

import app.compat.SecretaryUtils;

import app.action.ExportType;
import app.action.StorageFile;

import app.task.TaskRunnable;

import report.ActionChoiceListener;
import report.ActivityListener;
import app.report.AttendanceDatabase;
import app.report.DateRangeClickListener;
import report.DateRangeResetListener;
import app.report.DeferredImportTask;
import app.report.ImportTask;
import app.report.KmlExportTask;
import app.report.ListChoiceListener;
import app.report.ListDataLoader;
import report.PendingGroupState;
import app.report.PersonListFragment;
import app.report.PublisherActionClickListener;
import app.report.PublisherReportFragment;
import app.report.PublishAction;
import app.report.PublishRunnable;
import app.report.ReportExportTask;
import app.report.ReportPagerAdapter;
import app.report.ReportRowsTask;
import report.S21ExportLauncher;
import app.report.S21ExportTask;

import app.pdf.forms.FormPreferenceBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.tasks.ListModeMapper;
import messages.MessageUtils;

/**
 * Activity that hosts the list screen and acts as its own drawer, selection, loader,
 * import-refresh and menu-state callback. Most behaviour depends on listMode (1 to 7) plus the
 * selectMode and multiSelection flags, which are all set once in onCreate.
 */
public class PublisherListActivity extends ListSource implements NavigationCallbacks,
        SelectionCallbacks, LoaderCallbacks, ImportPreferenceBase.CallbacksRefresh, RefreshListener,
        MenuStateListener {

    public static final int defaultValue;
    /**
     * Attached in onCreateOptionsMenu as the search view's query text listener; it wraps this
     * activity.
     */
    public final CallbackAdapter searchQueryListener;

    static {
        defaultValue = 0;
    }

    /**
     * Sets the defaults that onCreate then partly overrides from the mode's preferences file. Sort
     * id 6 is the full-name item that onCreateOptionsMenu adds to the sort submenu, so a first
     * launch sorts by full name ascending. A lastIdMenu and lastPosition of -1 mean that no menu
     * action or row is pending.
     */
    public PublisherListActivity() {
        this.sectionList = null;
        this.refreshService = false;
        this.resultCode = 0;
        this.searchItem = null;
        this.sortMenuItem = null;
        this.sortByNumberItem = null;
        this.sortByLastItem = null;
        this.sortAscending = true;
        this.sortMenuId = 6;
        this.filterId = 0;
        this.groupByItem = null;
        this.groupBy = true;
        this.selectMode = false;
        this.multiSelection = false;
        this.selectToShare = false;
        this.listMode = 1;
        this.drawerEnabled = true;
        this.searchQueryListener = new CallbackAdapter(this);
        this.lastIdMenu = -1;
        this.lastPosition = -1;
        this.pendingGroupState = new PendingGroupState(this);
    }

    /**
     * Maps a list mode to the SharedPreferences file that stores its sort, grouping and filter
     * choices. Modes 5 and 6 share "publisher_aux", mode 2 uses "publisher_rpt" and mode 7 uses
     * "publisher_s10". Every other mode, such as 1, 3 or 4, falls back to "publisher". Every
     * caller in this class passes listMode, even though the parameter is named menuId.
     */
    public static String getPreferenceName(int menuId) {
        if (menuId != 5 && menuId != 6) {
            if (menuId == 2) {
                return "publisher_rpt";
            }
            if (menuId == 7) {
                return "publisher_s10";
            }
            return "publisher";
        }
        return "publisher_aux";
    }

    /**
     * Builds an ORDER BY text for the "publishers" table from a sort menu id. Id 7 adds only a
     * name term with false. Ids 12 to 15 add their own key first and then a name term whose flag
     * comes from the name-sort preference. Any other id, including the default 6, adds a name term
     * with true and returns straight away with no further terms. lastItem matters only for id 15:
     * when it is null, that case adds nothing of its own, so the order is by name alone.
     */
    public static String buildSortOrder(Context context, int sortId, boolean ascending, MenuItem lastItem) {
        SelectBuilder builder = new SelectBuilder("publishers", ascending);
        if (sortId != 7) {
            switch (sortId) {
                case 12:
                    builder.terms.add(new OrderTerm(builder, builder.tableName, "Birth", builder.direction));
                    break;
                case 13: {
                    StringBuilder expression = new StringBuilder("Ifnull(");
                    // The table name is a fixed non-empty literal, so the "publishers." prefix is
                    // always added, giving "Ifnull(publishers.YearBapt, 9999)".
                    if (!StringUtils.isEmpty("publishers")) {
                        expression.append("publishers.");
                    }
                    String baptismColumn = expression.append("YearBapt, 9999)").toString();
                    // Rows without a baptism year are given 9999, so in ascending order they come
                    // after every row that has a year. Rows with the same year are then ordered by
                    // Bapt, then Birth, then name.
                    builder.terms.add(new SimpleOrderTerm("", baptismColumn, builder.direction));
                    builder.terms.add(new OrderTerm(builder, "publishers", "Bapt", builder.direction));
                    builder.terms.add(new OrderTerm(builder, builder.tableName, "Birth", builder.direction));
                    break;
                }
                case 14:
                    builder.terms.add(new SimpleOrderTerm(builder.tableName, "Number", builder.direction));
                    break;
                case 15:
                    if (lastItem != null) {
                        builder.terms.add(new OrderTerm(builder, builder.tableName, "Last", builder.direction));
                    }
                    break;
                default:
                    builder.terms.add(new NameOrderTerm(builder, builder.tableName, true, builder.direction));
                    // The default branch returns here so that only one name term is used. Falling
                    // through would append a second name term below.
                    return builder.toString();
            }
            // Secondary ordering by name
            boolean nameAscending = !DatabaseHelper.isNameSortDescending(context);
            // The name term's flag follows the user's name-sort preference here. The id-7 branch
            // always passes false and the default branch always passes true.
            builder.terms.add(new NameOrderTerm(builder, builder.tableName, nameAscending, builder.direction));
        } else {
            builder.terms.add(new NameOrderTerm(builder, builder.tableName, false, builder.direction));
        }
        return builder.toString();
    }

    /**
     * Uses the same preference keys and defaults that onCreate and onOptionsItemSelected use
     * ("IdMenuSort" with 6, "sortASC" with true). No menu item is passed, so a saved sort id of 15
     * orders by name only.
     */
    public static String getSortOrder(Context context, SharedPreferences preferences) {
        return buildSortOrder(context, preferences.getInt("IdMenuSort", 6), preferences.getBoolean("sortASC", true), null);
    }

    /**
     * Modes 2, 5, 6 and 7 show a period-based, sectioned list. In these modes the title goes onto
     * a pager page instead of the spinner subtitle, getListTitle formats a period, and
     * onLoadFinished drops the last group entry.
     */
    public final boolean isSectionMode() {
        int mode = this.listMode;
        return mode == 2 || mode == 5 || mode == 6 || mode == 7;
    }

    /**
     * Applies a changed period filter or active date without rebuilding the sort. The date and
     * filterId are stored in the pager adapter so that a fragment created later picks them up. A
     * live fragment is re-filtered at once and keeps its current item, group and groupBy. Without
     * a fragment, pendingForceRefresh asks the adapter to refresh when the fragment appears.
     */
    public final void refreshFilter() {
        this.listAdapter.setSubTitle(getListTitle());
        ReportPagerAdapter adapter = this.pagerAdapter;
        DateValue activeDate = getActiveDate();
        int filter = this.filterId;
        adapter.date = activeDate;
        adapter.filterId = filter;
        PersonListFragment listFragment = adapter.listFragment;
        if (listFragment != null) {
            listFragment.filter = filter;
            long selectedGroupId = listFragment.groupId;
            listFragment.applyFilter(listFragment.item, selectedGroupId, activeDate, listFragment.groupBy);
        } else {
            adapter.pendingForceRefresh = true;
        }
    }

    /**
     * Does not finish the activity. It reloads the visible list with the fragment's saved state
     * and sets the activity result to -1 (RESULT_OK), so whoever started this screen knows data
     * changed. The RefreshService extra is added only once a child activity has reported it
     * through onActivityResult.
     */
    public final void finishWithResult() {
        ReportPagerAdapter adapter = this.pagerAdapter;
        CursorListFragment listFragment = adapter.listFragment;
        if (listFragment != null) {
            listFragment.reloadWithSort(listFragment.getStateBundle());
        } else {
            adapter.pendingForceRefresh = true;
        }
        this.resultCode = -1;
        Intent resultIntent = new Intent();
        boolean refresh = this.refreshService;
        if (refresh) {
            resultIntent.putExtra("RefreshService", refresh);
        }
        setResult(this.resultCode, resultIntent);
    }

    /**
     * Recomputes everything that decides the list's contents from current fields: sort order, sort
     * column, spinner group and drawer option. These values are written into the pager adapter
     * before the fragment is told, so they also survive until a fragment exists. The sort column
     * is set only for the two name sorts (6 gives FullName, 7 gives LastName) and is null for the
     * others.
     */
    public final void reloadList() {
        ReportPagerAdapter adapter = this.pagerAdapter;
        String sortOrder = buildSortOrder(this, this.sortMenuId, this.sortAscending, this.sortByLastItem);
        int sortId = this.sortMenuId;
        String sortColumn = sortId == 6 ? "FullName" : sortId == 7 ? "LastName" : null;
        PublisherFilter group = getSelectedGroup();
        int option = getSelectedGroupId();
        boolean groupByEnabled = this.groupBy;
        adapter.sortOrder = sortOrder;
        adapter.sortColumn = sortColumn;
        // The group id is kept in a local as well as in the adapter so the same value reaches
        // setSearch.
        long groupId = adapter.groupId = group.id;
        adapter.option = option;
        adapter.groupBy = groupByEnabled;
        PersonListFragment listFragment = adapter.listFragment;
        if (listFragment != null) {
            listFragment.setSearch(sortOrder, sortColumn, groupId, option, groupByEnabled, adapter.date, adapter.filterId);
        } else {
            adapter.pendingForceRefresh = true;
        }
    }

    /**
     * Dispatches on the stored lastIdMenu rather than on a parameter, so
     * onRequestPermissionsResult can run the same action again after a permission prompt. In that
     * case skipDialog is true, and only the single-record export uses it. Each share case behaves
     * like the export case whose id is 30 lower, with ExportType.Share in place of Export. Returns
     * false for ids it does not handle, which onOptionsItemSelected reports as not consumed.
     */
    public final boolean handleMenuAction(boolean skipDialog) {
        int menuId = this.lastIdMenu;
        ExportType export = ExportType.Export;
        ExportType share = ExportType.Share;
        switch (menuId) {
            case 2131296505: {
                PersonListFragment listFragment = this.pagerAdapter.listFragment;
                if (listFragment != null) {
                    FragmentActivity activity = listFragment.getActivity();
                    // Background thread with the fragment's current date and type code 12. Nothing
                    // is started when no list fragment exists, but the action still counts as
                    // handled.
                    new Thread(new TaskRunnable(activity, export, listFragment.date, 12)).start();
                }
                return true;
            }
            case 2131296506:
                exportSingleRecord(export, skipDialog);
                return true;
            case 2131296509:
            case 2131296510:
            case 2131296515:
                startExportThread(export, menuId, null);
                return true;
            case 2131296512:
                startShareExport(export, null);
                return true;
            case 2131296513: {
                PersonListFragment listFragment = this.pagerAdapter.listFragment;
                if (listFragment != null) {
                    FragmentActivity activity = listFragment.getActivity();
                    new Thread(new TaskRunnable(activity, export, listFragment.sortOrder, 11)).start();
                }
                return true;
            }
            case 2131296514:
                startSendThread(export);
                return true;
            case 2131296516:
                startDocumentExport(export);
                return true;
            // Starts the period-based form export for the whole list. The period length comes from
            // the current filter, and the cancel flag in SecretaryUtils is cleared before the
            // launcher is built.
            case 2131296532: {
                int months;
                // Maps the chosen period filter to a month count. For example, filterId 2131296522
                // gives 24. Any filter outside the three listed ids, including 0, gives 6.
                switch (this.filterId) {
                    case 2131296521:
                        months = 12;
                        break;
                    case 2131296522:
                        months = 24;
                        break;
                    case 2131296523:
                        months = 36;
                        break;
                    default:
                        months = 6;
                        break;
                }
                // The launcher gets the date that lies `months` away from today, computed by
                // SecretaryUtils.shiftMonth.
                DateValue selectedDay = SecretaryUtils.shiftMonth(months, SecretaryUtils.getCurrentDate());
                String sortOrder = buildSortOrder(this, this.sortMenuId, this.sortAscending, this.sortByLastItem);
                PublisherFilter selectedGroup = getSelectedGroup();
                int selectedGroupId = getSelectedGroupId();
                String checkedIds = this.listIdsChecked;
                SecretaryUtils.s21Cancelled = false;
                boolean s21Enabled = ExportPreference.GetS21Enabled(this);
                S21ExportLauncher launcher =
                        new S21ExportLauncher(selectedGroupId, this, sortOrder, checkedIds, selectedDay, selectedGroup,
                                s21Enabled);
                // When the preference is already on, the export starts at once. Otherwise the
                // recommended-form dialog runs first and receives the launcher, so it can continue
                // the same export afterwards.
                if (s21Enabled) {
                    launcher.launch();
                } else {
                    FormPreferenceBase.CheckDialogRecommendedForm(this, 2131755502, "formS21", launcher);
                }
                return true;
            }
            case 2131296535: {
                PersonListFragment listFragment = this.pagerAdapter.listFragment;
                if (listFragment != null) {
                    FragmentActivity activity = listFragment.getActivity();
                    new Thread(new TaskRunnable(activity, share, listFragment.date, 12)).start();
                }
                return true;
            }
            case 2131296536:
                exportSingleRecord(share, skipDialog);
                return true;
            case 2131296539:
            case 2131296540:
            case 2131296545:
                startExportThread(share, menuId, null);
                return true;
            case 2131296542:
                startShareExport(share, null);
                return true;
            case 2131296543: {
                PersonListFragment listFragment = this.pagerAdapter.listFragment;
                if (listFragment != null) {
                    FragmentActivity activity = listFragment.getActivity();
                    new Thread(new TaskRunnable(activity, share, listFragment.sortOrder, 11)).start();
                }
                return true;
            }
            case 2131296544:
                startSendThread(share);
                return true;
            case 2131296546:
                startDocumentExport(share);
                return true;
            default:
                return false;
        }
    }

    /**
     * Marks menuItem checked and clears the icon on every sort item. A direction icon is set again
     * only on the chosen item, and only for descending order. onOptionsItemSelected reads this
     * icon to decide the next direction, so the two methods must stay in step. The five fixed sort
     * items must already exist from onCreateOptionsMenu; the by-last item may be null because it
     * is added only outside the current period.
     */
    public final void checkSortItem(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        menuItem.setChecked(true);
        this.sortByFullNameItem.setIcon(null);
        this.sortByLastNameItem.setIcon(null);
        this.sortByBirthItem.setIcon(null);
        this.sortByBaptismItem.setIcon(null);
        this.sortByNumberItem.setIcon(null);
        if (this.sortByLastItem != null) {
            this.sortByLastItem.setIcon(null);
        }
        if (!this.sortAscending) {
            menuItem.setIcon(2131230841);
        }
    }

    /**
     * Fills a row menu used both by the context menu and by the mode-5 popup. Items 10 and 11 are
     * always added. Mode 5 then adds 14 only; otherwise the selected group's disfellowshipped flag
     * chooses 12 or 13. onContextItemSelected handles these same ids.
     */
    public final void addPopupItems(Menu menu) {
        String lowerCase = getString(2131755362).toLowerCase();
        menu.add(0, 10, 0, getString(2131755298, lowerCase));
        menu.add(0, 11, 0, getString(2131755295, lowerCase));
        if (this.listMode == 5) {
            menu.add(0, 14, 0, getString(2131755293, getString(2131755530)));
            return;
        }
        PublisherFilter group = getSelectedGroup();
        boolean isDisfellowshipped = group != null && group.isDisfellowshipped();
        if (isDisfellowshipped) {
            menu.add(0, 12, 0, getString(2131755293, lowerCase));
        } else {
            menu.add(0, 13, 0, getString(2131755294, lowerCase));
        }
    }

    /**
     * Collects the checked row ids from the pager adapter into listIdsChecked, which
     * performPendingAction later reads. With nothing checked it shows a toast and opens no dialog.
     * The title appends "checked / total": for example, 3 of 20 visible rows gives "... 3 / 20".
     * The total is 0 when no fragment exists.
     */
    public final void showSelectionDialog(ArrayList fileItems, DialogInterface.OnClickListener listener) {
        boolean noSelectedItems = StringUtils.isEmpty(this.listIdsChecked = ReportPagerAdapter.getCheckedIds(this.pagerAdapter));
        if (noSelectedItems) {
            MessageUtils.showToast(this, getString(2131755123), 0);
            return;
        }
        // listIdsChecked is a comma-separated id list, so the split length is the number of
        // checked rows.
        String[] checkedIds = this.listIdsChecked.split(",");
        CursorListFragment listFragment = this.pagerAdapter.listFragment;
        int itemCount = listFragment != null ? listFragment.itemCount : 0;
        showListDialog(fileItems, listener, new StringBuilder(getNavigationTitle())
                .append(getString(2131755376)).append(" ").append(checkedIds.length)
                .append(" / ").append(itemCount).toString());
    }

    /**
     * Shows a from/to date dialog for one record. A recordId of -1 means there is no existing
     * record: the reset button is left out and the from field gets focus with the keyboard
     * requested. Empty start or end dates leave the fields as they are. The dialog cannot be
     * dismissed by Back or by touching outside.
     */
    public final void showDateRangeDialog(final PublisherListActivity publisherListActivity, final long recordId, final long groupId,
                                     String publisherName, DateValue startDate, DateValue endDate) {
        View rangeView = AppUtils.inflateLayout(this, 2131492962);
        final EditTextDate fromDateField = (EditTextDate) rangeView.findViewById(2131296712);
        final EditTextDate toDateField = (EditTextDate) rangeView.findViewById(2131296710);
        if (!startDate.isEmpty()) {
            fromDateField.setDate(startDate);
        }
        if (!endDate.isEmpty()) {
            toDateField.setDate(endDate);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(AppUtils.getTintedIcon(this, 2131230866))
                .setTitle(publisherName)
                .setView(rangeView)
                .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null)
                .setNegativeButton(android.R.string.cancel,
                        new DialogActionListener(this, publisherListActivity, 10, false))
                .setCancelable(false);
        // Only an existing record (id other than -1) gets the neutral button, which runs
        // DateRangeResetListener with that record and group.
        if (recordId != -1L) {
            builder.setNeutralButton(publisherListActivity.getResources().getString(2131755293, ""),
                    new DateRangeResetListener(this, publisherListActivity, recordId, groupId));
        }
        AlertDialog dateRangeDialog = builder.create();

        if (recordId == -1L) {
            fromDateField.requestFocus();
            Window window = dateRangeDialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(4);
            }
        }
        // The positive button is created with a null listener and given its real listener only
        // after show(), because getButton has no button before then. A listener set directly on
        // the button view replaces the dialog's automatic dismiss, so DateRangeClickListener,
        // which receives the dialog, decides when to close it.
        dateRangeDialog.show();
        dateRangeDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new DateRangeClickListener(this, fromDateField, toDateField, publisherListActivity,
                        recordId, groupId, dateRangeDialog));
    }

    /**
     * Lists the disfellowshipped rows in a two-line dialog: full name above the yearIni column.
     * Picking a row goes to IntentDialogListener, and the neutral button goes to
     * ActionChoiceListener with mode 0. Any exception is reported, and the database is flushed and
     * closed in every case.
     */
    public final void showContactPicker(PublisherListActivity androidListActivity) {
        AttendanceDatabase database = new AttendanceDatabase(androidListActivity, true);
        try {
            database.openDatabase();
            Cursor cursor = database.getDisfellowshipped();
            if (cursor != null) {
                String[] strArr = {"FullName", AttendanceDatabase.yearIni};
                int[] iArr = {android.R.id.text1, android.R.id.text2};
                CursorListAdapter simpleCursor =
                        new CursorListAdapter(androidListActivity, android.R.layout.simple_list_item_2, cursor, strArr, iArr);
                // The custom binder from ActivityListener controls how the two columns are shown
                // in each row.
                simpleCursor.binder = new ActivityListener(androidListActivity);
                new AlertDialog.Builder(androidListActivity)
                        .setTitle(2131755635)
                        .setIcon(AppUtils.getTintedIcon(androidListActivity, 2131230866))
                        .setAdapter(simpleCursor, new IntentDialogListener(this, cursor, androidListActivity))
                        .setNegativeButton(2131755292, null)
                        .setNeutralButton(2131755321, new ActionChoiceListener(this, 0))
                        .setCancelable(false).show();
            }
        } catch (Exception exception) {
            MessageUtils.handleException(exception, androidListActivity);
        } finally {
            database.flushAndClose();
        }
    }

    /**
     * Spinner adapter for the group list; its selected position indexes sectionList.
     */
    public MonthSpinnerAdapter listAdapter;
    /**
     * Owns the current list fragment and the values (sort, group, option, date, filter) that a
     * fragment created later should start with.
     */
    public ReportPagerAdapter pagerAdapter;
    public FloatingActionButton addButton;
    /**
     * Row bundle of the most recently touched row. It is rewritten by item clicks, the row click
     * handlers and the context menu, and it is read by the context menu actions and
     * openServiceDetail.
     */
    public Bundle selectedRow;
    public SearchView searchView;
    public MenuItem searchItem;
    public MenuItem sortMenuItem;
    public MenuItem sortByFullNameItem;
    public MenuItem sortByLastNameItem;
    public MenuItem sortByBirthItem;
    public MenuItem sortByBaptismItem;
    public MenuItem sortByNumberItem;
    public MenuItem sortByLastItem;
    public MenuItem groupByItem;
    /**
     * Group list from loader 0. It stays null until the first load, and getSelectedGroup returns a
     * placeholder group until then.
     */
    public List sectionList;
    /**
     * Becomes true once a child activity returns the RefreshService extra, and is passed back
     * through finishWithResult.
     */
    public boolean refreshService;
    /**
     * Activity result kept so it survives recreation. -1 (RESULT_OK) is set again from saved state
     * in onCreate.
     */
    public int resultCode;
    public boolean sortAscending;
    public int sortMenuId;
    public int filterId;
    public boolean groupBy;
    public boolean multiSelection;
    public boolean selectMode;
    public boolean selectToShare;
    public long parentId;
    /**
     * Comma-separated ids of checked rows, or null for an action on the whole list.
     */
    public String listIdsChecked;
    /**
     * Date used when the yearly filter (2131296519) is active; monthDate is used for every other
     * filter.
     */
    public DateValue yearDate;
    public DateValue monthDate;
    public NavigationDrawerFragment drawerFragment;
    public int listMode;
    public boolean drawerEnabled;
    /**
     * Menu id of the pending action. It is saved and restored with lastPosition and listIdsChecked
     * so a permission result can run the action again.
     */
    public int lastIdMenu;
    /**
     * List position of the row whose button was pressed, or -1 when there is none;
     * exportSingleRecord reads it.
     */
    public int lastPosition;
    /**
     * Holds the group and drawer item to return to after a header click jumps elsewhere. The Back
     * key in onKeyUp uses it to go back.
     */
    public final PendingGroupState pendingGroupState;
    /**
     * Set to this in onCreate and passed to restartLoader for loader 0.
     */
    public PublisherListActivity loaderCallbacks;

    /**
     * Uses the checked drawer item's title, mapped through resolveTitle. With no checked item it
     * returns the same default string that resolveTitle uses for id 0.
     */
    public final String getNavigationTitle() {
        AttendanceFilter fileItem = drawerFragment.getSelectedItem();
        return fileItem == null ? getString(2131755713) :
                resolveTitle(this, fileItem.title, fileItem.id);
    }

    /**
     * Ids 0, 10 and 60 have fixed titles; any other id keeps the title it came with. For example,
     * id 61 returns defaultTitle unchanged.
     */
    public static String resolveTitle(Activity activity, String defaultTitle, int menuId) {
        if (menuId != 0) {
            if (menuId != 10) {
                return menuId == 60 ? activity.getString(2131755528) : defaultTitle;
            }
            return activity.getString(2131755646);
        }
        return activity.getString(2131755713);
    }

    public final DateValue getActiveDate() {
        // Returns the field object itself, not a copy, so callers that change the returned
        // DateValue change yearDate or monthDate.
        return filterId == 2131296519 ? yearDate : monthDate;
    }

    /**
     * Returns the checked drawer item's id, which is used as the list "option", or -1 when nothing
     * is checked. The long id is cast to int.
     */
    public final int getSelectedGroupId() {
        AttendanceFilter selected = drawerFragment.getSelectedItem();
        return (int) (selected != null ? selected.id : -1L);
    }

    /**
     * Writes Month, Year and idGroup under the same keys that onCreate reads from intent extras,
     * so a new instance of this activity opens on the same period and group.
     */
    public final void putDateExtras(Intent intent) {
        monthDate.putIntoIntent(intent, "Month");
        yearDate.putIntoIntent(intent, "Year");
        intent.putExtra("idGroup", getSelectedGroup().id);
    }

    /**
     * When the drawer option and month form the current period, opens the service edit screen for
     * the selected row with request code 7, whose result calls finishWithResult. Otherwise it
     * opens the publisher dialog for the month. The bundle is changed in place, so the row's _id
     * has to be read into idPublisher before _id is overwritten with idService.
     */
    public final void openServiceDetail() {
        Bundle rowBundle = this.selectedRow;

        if (PersonListFragment.isCurrentPeriod(getSelectedGroupId(), this.monthDate)) {
            rowBundle.putLong("idPublisher", rowBundle.getLong("_id"));
            rowBundle.putLong("_id", rowBundle.getLong("idService"));
            Intent serviceIntent = new Intent(this, ServiceDetailSave.class);
            serviceIntent.putExtras(rowBundle);
            startActivityForResult(serviceIntent, 7);
        } else {
            SecretaryUtils.openPublisherDialog(this,
                    rowBundle.getLong("_id"),
                    rowBundle.getString("FullName"),
                    rowBundle.getInt("Favorite"),
                    this.monthDate, 3, true);
        }
    }

    /**
     * Before loader 0 has delivered, returns a placeholder group with id -2. After that, the
     * spinner's selected position indexes the loaded list directly, so the spinner and sectionList
     * must hold the same entries in the same order.
     */
    public final PublisherFilter getSelectedGroup() {
        List sections = this.sectionList;
        if (sections == null) {
            return new PublisherFilter(-2L);
        }
        int selectedIndex = this.listAdapter.spinner.getSelectedItemPosition();
        return (PublisherFilter) sections.get(selectedIndex);
    }

    /**
     * Exports the visible rows as a document on a background thread. The label is the spinner's
     * custom value when one is in use, otherwise the text at the selected position. The group name
     * is passed only when a specific group is chosen, never for all groups. The task gets the
     * fragment's own group, sort, item, date and grouping, so it matches what is on screen.
     * Nothing happens without a fragment.
     */
    public final void startDocumentExport(ExportType exportType) {
        ReportPagerAdapter adapter = this.pagerAdapter;
        String reportType = getNavigationTitle();
        MonthSpinnerAdapter spinnerAdapter = this.listAdapter;
        String reportLabel = spinnerAdapter.useCustomValue ? spinnerAdapter.customValue : spinnerAdapter.valueAt(spinnerAdapter.spinner.getSelectedItemPosition());
        PublisherFilter selectedGroup = getSelectedGroup();
        String filterName = selectedGroup.isAllGroups() ? null : selectedGroup.label;
        PersonListFragment listItems = adapter.listFragment;
        if (listItems != null) {
            FragmentActivity activity = listItems.getActivity();
            ReportRowsTask reportRowsTask =
                    new ReportRowsTask(listItems, listItems.groupId,
                            listItems.sortOrder,
                            listItems.item, listItems.date,
                            listItems.groupBy, activity,
                            filterName, exportType, reportType, reportLabel);
            new Thread(reportRowsTask).start();
        }
    }

    /**
     * Builds the same report type, label and group name as startDocumentExport. A fragment in list
     * mode 2 uses ImportTask, which also gets the grouping flag and report type. Any other mode
     * uses DeferredImportTask, which gets neither.
     */
    public final void startSendThread(ExportType exportType) {
        ReportPagerAdapter adapter = this.pagerAdapter;
        String reportType = getNavigationTitle();
        MonthSpinnerAdapter spinnerAdapter = this.listAdapter;
        String reportLabel = spinnerAdapter.useCustomValue ? spinnerAdapter.customValue : spinnerAdapter.valueAt(spinnerAdapter.spinner.getSelectedItemPosition());
        PublisherFilter selectedGroup = getSelectedGroup();
        String filterName = selectedGroup.isAllGroups() ? null : selectedGroup.label;
        PersonListFragment listItems = adapter.listFragment;
        if (listItems != null) {
            Thread importTask;
            if (listItems.listMode == 2) {
                importTask =
                        new Thread(new ImportTask(listItems.getActivity(), exportType, listItems.groupId, listItems.sortOrder, listItems.item, listItems.date, listItems.groupBy, filterName, reportType, reportLabel));
            } else {
                importTask = new Thread(
                        new DeferredImportTask(listItems.getActivity(), exportType,
                                listItems.groupId, listItems.sortOrder,
                                listItems.item, listItems.date,
                                reportLabel, filterName));
            }
            importTask.start();
        }
    }

    /**
     * Exports one row: the one at lastPosition in the fragment's adapter. It does nothing without
     * a fragment or with position -1, and it runs only when the export folder is accessible. Rows
     * with a negative id get a kind number, and the other rows run the form export; forceShare is
     * the skipDialog flag from handleMenuAction. An Error thrown on the way is shown to the user
     * rather than passed on.
     */
    public final void exportSingleRecord(ExportType exportType, boolean forceShare) {
        ReportPagerAdapter adapter = this.pagerAdapter;
        int position = lastPosition;
        PublisherFilter selectedGroup = getSelectedGroup();
        int months;
        switch (filterId) {
            case 2131296521:
                months = 12;
                break;
            case 2131296522:
                months = 24;
                break;
            case 2131296523:
                months = 36;
                break;
            default:
                months = 6;
                break;
        }
        // Same filter-to-months table as the menu export. For example, the default filter gives 6
        // months from today.
        DateValue monthDate = SecretaryUtils.shiftMonth(months, SecretaryUtils.getCurrentDate());
        PersonListFragment listItems = adapter.listFragment;
        if (listItems != null && position != -1) {
            try {
                FragmentActivity requireActivity = listItems.getActivity();
                if (ExportPreference.GetExportS21Folder(requireActivity).isAccessible(requireActivity)) {
                    ListAdapter cursorAdapter = listItems.getListAdapter();
                    Cursor cursor;
                    if (cursorAdapter == null) {
                        cursor = null;
                    } else {
                        cursor = (Cursor) cursorAdapter.getItem(position);
                    }
                    String recordEmail = cursor.getString(cursor.getColumnIndexOrThrow("Email"));
                    long recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    String recordName = cursor.getString(cursor.getColumnIndexOrThrow("FullName"));
                    // Negative ids are turned into a kind number by adding 100. For example, id
                    // -98 gives kind 2. The last argument is 0 when the form preference is enabled
                    // and 1 when it is not.
                    if (recordId < 0L) {
                        int recordKind = (int) (recordId + 100L);
                        if (ExportPreference.GetS21Enabled(requireActivity)) {
                            new Thread(new ReportExportTask(requireActivity, exportType, recordName, selectedGroup,
                                    monthDate, recordKind, 0)).start();
                        } else {
                            new Thread(new ReportExportTask(requireActivity, exportType, recordName, selectedGroup,
                                    monthDate, recordKind, 1)).start();
                        }
                    } else if (ExportPreference.GetS21Enabled(requireActivity)) {
                        String[] emails = {recordEmail};
                        new Thread(new S21ExportTask(requireActivity, exportType, recordId, recordName,
                                monthDate, 10, emails)).start();
                    } else if (forceShare) {
                        PublisherReportFragment.runExportInBackground(exportType, recordName, requireActivity, recordId,
                                monthDate, 10, recordEmail);
                    } else {
                        FormPreferenceBase.CheckDialogRecommendedForm(requireActivity, 2131755502, "formS21",
                                new PublishAction(exportType, recordName, requireActivity, recordId, monthDate, recordEmail));
                    }
                }
            } catch (Error error) {
                app.error.AppUtils.showError(error, listItems.getActivity());
            }
        }
    }

    /**
     * Shows a cancelable list dialog. The item chosen is handed to listener, which receives the
     * item's index.
     */
    public final void showListDialog(ArrayList fileItems, DialogInterface.OnClickListener listener, String title) {
        FileListAdapter adapter = new FileListAdapter(this, fileItems);
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setIcon(AppUtils.getTintedIcon(this, 2131230929))
            .setAdapter(adapter, listener)
            .setCancelable(true)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Returns one column for the given ids, joined with ";". Each value gets a leading separator
     * and the first character is cut off at the end; for example "a" and "b" build ";a;b" and
     * return "a;b". No rows, or a failure (which is reported), gives "". Cursor and database are
     * closed on every path.
     */
    public final String joinColumn(String ids, String column) {
        StringBuilder result = new StringBuilder();
        AttendanceDatabase database = new AttendanceDatabase(this, true);
        Cursor cursor = null;
        try {
            database.openDatabase();
            cursor = database.queryPublishersByIds(ids, column);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.append(";");
                    result.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MessageUtils.showActivityError(e, this);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.flushAndClose();
        }
        return result.length() > 0 ? result.substring(1) : "";
    }

    /**
     * Goes ahead only when AppUtils.requestPermissions reports that contact access is available.
     * Otherwise the request uses code 24219, and onRequestPermissionsResult then clears the cache
     * and calls this method again.
     */
    public final void importContacts() {
        if (AppUtils.requestPermissions(24219, this, "android.permission.READ_CONTACTS")) {
            MessageUtils.showToast(this, getString(2131755182), 0);
            new PublisherListLoadTask(this).execute();
        }
    }

    /**
     * Completes an action chosen in select-to-share mode on the checked rows in listIdsChecked.
     * Ids 101 and 102 open an SMS to every mobile number or a BCC email to every address, using
     * joinColumn. The export and share ids behave as in handleMenuAction but are limited to the
     * checked ids. Any other id does nothing.
     */
    public final void performPendingAction() {
        int menuId = lastIdMenu;
        switch (menuId) {
            case 101:
                MessageUtils.sendSms(this, joinColumn(listIdsChecked, "PhoneMobile"), null);
                break;
            case 102:
                MessageUtils.sendBccEmail(this, joinColumn(listIdsChecked, "Email"), null, null);
                break;
            case 2131296509:
            case 2131296510:
            case 2131296515:
                startExportThread(ExportType.Export, menuId, listIdsChecked);
                break;
            case 2131296512:
                startShareExport(ExportType.Export, listIdsChecked);
                break;
            case 2131296539:
            case 2131296540:
            case 2131296545:
                startExportThread(ExportType.Share, menuId, listIdsChecked);
                break;
            case 2131296542:
                startShareExport(ExportType.Share, listIdsChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Stores indices as listIdsChecked, even when it is null for the whole list, and runs the
     * export task on a background thread using the fragment's group, item and date.
     */
    public final void startShareExport(ExportType exportType, String indices) {
        this.listIdsChecked = indices;
        PersonListFragment listItems = this.pagerAdapter.listFragment;
        if (listItems != null) {
            KmlExportTask kmlExportTask =
                    new KmlExportTask(listItems.getActivity(), listItems.groupId,
                            indices, listItems.item, listItems.date,
                            exportType);
            new Thread(kmlExportTask).start();
        }
    }

    /**
     * Passes the menu id as the task's second type code. The group name is left out when explicit
     * ids are given or when all groups are shown, since the group label would not describe the
     * output in either case.
     */
    public final void startExportThread(ExportType exportType, int exportType2, String checkedIds) {
        ReportPagerAdapter adapter = this.pagerAdapter;
        String reportTitle = getNavigationTitle();
        PublisherFilter selectedGroup = getSelectedGroup();
        String filterName = checkedIds != null || selectedGroup.isAllGroups() ? null : selectedGroup.label;
        PersonListFragment listItems = adapter.listFragment;
        if (listItems != null) {
            FragmentActivity activity = listItems.getActivity();
            PublishRunnable runnable = new PublishRunnable(listItems, activity,
                    exportType, exportType2, reportTitle, filterName, checkedIds,
                    listItems.sortOrder, listItems.groupId,
                    listItems.item, listItems.date);
            new Thread(runnable).start();
        }
    }

    /**
     * Drawer callback. A negative item id moves the drawer check back to position 1. In section
     * mode the title goes onto the pager page with id 1, and the adapter is notified only if such
     * a page exists. Otherwise it becomes the spinner subtitle. reloadList must run before the
     * group-by check, because it writes the new option into the pager adapter. Options 60 and 61
     * disable group-by.
     */
    @Override
    public final void onNavigationItemSelected(AttendanceFilter filter) {
        if (filter.id < 0) {
            drawerFragment.setCheckedItem(1);
        }
        String selectedTitle = resolveTitle(this, filter.title, filter.id);
        if (isSectionMode()) {
            ReportPagerAdapter reportPagerAdapter = this.pagerAdapter;
            Iterator pageIterator = reportPagerAdapter.pages.iterator();
            ReportItem item;
            // Linear search for the first page whose id is 1; item is left null when no page
            // matches.
            do {
                if (!pageIterator.hasNext()) {
                    item = null;
                    break;
                }
                item = (ReportItem) pageIterator.next();
            } while (item.id != 1);
            if (item != null) {
                item.title = selectedTitle;
                reportPagerAdapter.notifyDataSetChanged();
            }
        } else {
            this.listAdapter.setSubTitle(selectedTitle);
        }
        reloadList();
        if (this.groupByItem != null) {
            int option = this.pagerAdapter.option;
            this.groupByItem.setEnabled(!(option == 60 || option == 61));
        }
    }

    @Override
    public final boolean isFilterSelected(AttendanceFilter fileItem) {
        // Always returns false, for every item.
        return false;
    }

    /**
     * Ignored in multi-selection mode. In select mode the row bundle becomes the result and the
     * activity closes. In mode 5 a row with Pioneer equal to 1 opens its detail and any other row
     * opens a popup of row actions. In mode 2 the service screen opens to create (request 6) or to
     * edit (request 7). Every other mode opens the detail.
     */
    @Override
    public final void onItemSelected(Cursor cursor, View view) {
        if (this.multiSelection) {
            return;
        }
        Bundle rowBundle = AppUtils.cursorToBundle(cursor, false);
        this.selectedRow = rowBundle;
        if (this.selectMode) {
            Intent selectIntent = new Intent();
            selectIntent.putExtras(this.selectedRow);
            setResult(RESULT_OK, selectIntent);
            this.finish();
        } else if (this.listMode == 5) {
            if (rowBundle.getInt("Pioneer") == 1) {
                openServiceDetail();
            } else {
                PopupMenu popupMenu = new PopupMenu(this, view, 0);
                addPopupItems(popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new ActionRunnable(22, this));
                popupMenu.show();
            }
        } else if (this.listMode == 2) {
            // An idService of 0 means the row has no service entry for the month, so the service
            // screen opens empty with the publisher, year and month. Otherwise the bundle is
            // changed in place so that _id carries the service id.
            if (rowBundle.getLong("idService") == 0L) {
                long publisherId = this.selectedRow.getLong("_id");
                DateValue selectedMonth = this.monthDate;
                int year = selectedMonth.year;
                Integer month = selectedMonth.month;
                Intent serviceIntent = new Intent(this, ServiceDetailSave.class);
                serviceIntent.putExtra("idPublisher", publisherId);
                serviceIntent.putExtra("Year", year);
                serviceIntent.putExtra("Month", month);
                startActivityForResult(serviceIntent, 6);
            } else {
                Bundle serviceBundle = this.selectedRow;
                serviceBundle.putLong("idPublisher", serviceBundle.getLong("_id"));
                serviceBundle.putLong("_id", serviceBundle.getLong("idService"));
                Intent serviceIntent = new Intent(this, ServiceDetailSave.class);
                serviceIntent.putExtras(serviceBundle);
                startActivityForResult(serviceIntent, 7);
            }
        } else {
            openServiceDetail();
        }
    }

    /**
     * Row button handler: finds the list position of the row that holds view and runs the
     * single-record export for it. Without a fragment the position is -1, and exportSingleRecord
     * then does nothing.
     */
    public void ExportClickHandler(View view) {
        CursorListFragment cursorListFragment = this.pagerAdapter.listFragment;
        int flatPosition;
        if (cursorListFragment != null) {
            cursorListFragment.getListView();
            flatPosition = cursorListFragment.getListView().getPositionForView(view);
        } else {
            flatPosition = -1;
        }
        this.lastPosition = flatPosition;
        this.lastIdMenu = 2131296506;
        handleMenuAction(false);
    }

    /**
     * Row header handler. A header with a group id of 0 or more switches the spinner to that
     * group, but first remembers the current group so that Back in onKeyUp returns to it. In mode
     * 7 a negative id instead names a drawer item: -62 selects item 62. The return group is
     * recorded only on the first jump, so a chain of jumps still leads back to the starting point.
     */
    public void HeaderClickHandler(View view) {
        Bundle bundle = null;
        CursorListFragment cursorListFragment = this.pagerAdapter.listFragment;
        Cursor cursor = null;
        if (cursorListFragment != null) {
            cursorListFragment.getListView();
            int position = cursorListFragment.getListView().getPositionForView(view);
            if (position >= 0) {
                ListAdapter adapter = cursorListFragment.getListAdapter();
                bundle = AppUtils.cursorToBundle(adapter != null ? (Cursor) adapter.getItem(position) : cursor, false);
            }
        }
        if (bundle != null) {
            long headerGroupId = bundle.getLong("idGroup");
            PendingGroupState state = pendingGroupState;
            if (headerGroupId >= 0L) {
                long selectedGroupId = getSelectedGroup().id;
                if (selectedGroupId != headerGroupId) {
                    state.lastChanged = true;
                    state.groupId = selectedGroupId;
                    state.groupIdLastChanged = headerGroupId;
                    listAdapter.selectById(headerGroupId);
                    reloadList();
                }
            } else if (this.listMode == 7) {
                if (!state.lastChanged) {
                    state.groupIdLastChanged = getSelectedGroup().id;
                }
                state.lastChanged = true;
                state.groupId = getSelectedGroup().id;
                state.itemId = getSelectedGroupId();
                NavigationDrawerFragment drawer = drawerFragment;
                // The drawer is searched for the item with the negated header id. The callback is
                // called directly only when setCheckedItem succeeds and both the callback and the
                // drawer adapter exist.
                int position = drawer.findPositionById(-headerGroupId);
                if (drawer.setCheckedItem(position)) {
                    NavigationCallbacks callbacks = drawer.callbacks;
                    if (callbacks != null) {
                        FileListAdapter drawerAdapter = drawer.adapter;
                        if (drawerAdapter != null) {
                            callbacks.onNavigationItemSelected((AttendanceFilter) drawerAdapter.items.get(position));
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the favourite flag of the row that holds view, 0 to 1 or 1 to 0, and stores it in
     * the database. Only when the update succeeds are the icon swapped and finishWithResult
     * called, which refreshes the list and marks the result. view must be an ImageView. Database
     * errors are reported, and the database is closed on every path.
     */
    public void ClickFavoriteHandler(View view) {
        int favorite;
        CursorListFragment cursorListFragment = pagerAdapter.listFragment;
        Cursor cursor = null;
        Bundle bundle = null;
        if (cursorListFragment != null) {
            cursorListFragment.getListView();
            int position = cursorListFragment.getListView().getPositionForView(view);
            if (position >= 0) {
                ListAdapter adapter = cursorListFragment.getListAdapter();
                bundle = AppUtils.cursorToBundle(adapter != null ? (Cursor) adapter.getItem(position) : cursor, false);
            }
        }
        selectedRow = bundle;

        if (bundle != null) {
            favorite = bundle.getInt("Favorite") == 0 ? 1 : 0;
            AttendanceDatabase database = new AttendanceDatabase(this, false);
            try {
                database.openDatabase();
                if (database.setFavorite(favorite, selectedRow.getLong("_id"))) {
                    ((ImageView) view).setImageResource(favorite == 0 ? 2131230878 : 2131230877);
                    finishWithResult();
                }
            } catch (Exception e) {
                MessageUtils.showActivityError(e, this);
            } finally {
                database.flushAndClose();
            }
        }
    }

    /**
     * In mode 3 it offers contact options for the row: a title-only entry first, then 101 for SMS
     * if a mobile number exists, 102 if an email exists, 104 if a particular app package is
     * installed, and 103 always. In every other mode the button shares the single record, as
     * ExportClickHandler does for export.
     */
    public void ShareClickHandler(View view) {
        if (this.listMode == 3) {
            try {
                CursorListFragment cursorListFragment = this.pagerAdapter.listFragment;
                Bundle bundle = null;
                Cursor cursor = null;
                if (cursorListFragment != null) {
                    cursorListFragment.getListView();
                    int position = cursorListFragment.getListView().getPositionForView(view);
                    if (position >= 0) {
                        ListAdapter adapter = cursorListFragment.getListAdapter();
                        bundle = AppUtils.cursorToBundle(adapter != null ? (Cursor) adapter.getItem(position) : cursor, false);
                    }
                }
                this.selectedRow = bundle;

                if (bundle != null) {
                    ArrayList contactItems = new ArrayList<>();
                    contactItems.add(new AttendanceFilter(getString(2131755632)));
                    if (!StringUtils.isEmpty(this.selectedRow.getString("PhoneMobile"))) {
                        contactItems.add(new AttendanceFilter(101, getString(2131755612)));
                    }
                    if (!StringUtils.isEmpty(this.selectedRow.getString("Email"))) {
                        contactItems.add(new AttendanceFilter(102, getString(2131755758)));
                    }
                    if (AppUtils.isAppInstalled(this, "com.whatsapp")) {
                        contactItems.add(new AttendanceFilter(104, getString(2131755026)));
                    }
                    contactItems.add(new AttendanceFilter(103, getString(2131755511)));
                    showListDialog(contactItems, new ListChoiceListener(this, contactItems, 2), this.selectedRow.getString("FullName"));
                }
            } catch (Exception e) {
                MessageUtils.showActivityError(e, this);
            }
        } else {
            CursorListFragment cursorListFragment = this.pagerAdapter.listFragment;
            int flatPosition;
            if (cursorListFragment != null) {
                cursorListFragment.getListView();
                flatPosition = cursorListFragment.getListView().getPositionForView(view);
            } else {
                flatPosition = -1;
            }
            this.lastPosition = flatPosition;
            this.lastIdMenu = 2131296536;
            handleMenuAction(false);
        }
    }

    /**
     * Configures the screen from the intent and saved state. The steps run in this order: decide
     * the mode and flags, load preferences, set the theme, call super.onCreate and the toolbar,
     * restore or initialise dates and pending state, build the spinner adapter and drawer items,
     * build the pager adapter, set up the action button, start loader 0, and finally handle a
     * pending dialog, a report passed in, or a file passed in.
     */
    @Override
    public final void onCreate(Bundle icicle) {
        String listName;
        boolean showBackButton;
        int restoredFilterId;
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            intentExtras = new Bundle();
        }
        // The reports action always opens mode 1 with option 10, overriding any values in the
        // extras.
        if ("com.service.intent.action.Reports".equals(getIntent().getAction())) {
            intentExtras.putInt("ListMode", 1);
            intentExtras.putInt("Option", 10);
        }
        // Multi-selection implies select mode, while plain ForSelection gives select mode without
        // multi-selection.
        this.selectMode = (this.multiSelection = intentExtras.getBoolean("ForMultiSelection", false))
                || intentExtras.getBoolean("ForSelection", false);
        this.selectToShare = intentExtras.getBoolean("SelectToShare", false);
        this.listMode = intentExtras.containsKey("ListMode") ? ListModeMapper.toListMode(intentExtras.getInt("ListMode")) : 1;
        listName = ExportS1Preference.getCongregationName(this, getString(2131755544));
        if (intentExtras.containsKey("IdParent")) {
            this.parentId = intentExtras.getLong("IdParent");
        }
        // Sort direction, sort id and grouping come from the mode's own preferences file, with the
        // constructor values as defaults.
        SharedPreferences preferences = this.getSharedPreferences(getPreferenceName(this.listMode), 0);
        this.sortMenuId = preferences.getInt("IdMenuSort", this.sortMenuId);
        this.sortAscending = preferences.getBoolean("sortASC", this.sortAscending);
        this.groupBy = preferences.getBoolean("GroupBy", this.groupBy);
        // Themes are chosen here, before super.onCreate creates any views, so that they take
        // effect. Modes 4 and 7 also restore their period filter with different defaults. Modes 3,
        // 5 and 6 turn the drawer off.
        switch (this.listMode) {
            case 2:
                setTheme(2131820977);
                showBackButton = true;
                break;
            case 4:
                setTheme(2131820978);
                this.filterId = preferences.getInt("Filter", 2131296520);
                showBackButton = false;
                break;
            case 3:
                setTheme(2131820904);
                this.drawerEnabled = false;
                showBackButton = true;
                break;
            case 5:
                setTheme(2131820984);
                listName = getString(2131755531);
                this.drawerEnabled = false;
                showBackButton = true;
                break;
            case 7:
                this.filterId = preferences.getInt("Filter", 2131296518);
                showBackButton = true;
                break;
            case 6:
                setTheme(2131820904);
                listName = getString(2131755531);
                this.drawerEnabled = false;
                showBackButton = true;
                break;
            default:
                if (this.selectMode) {
                    setTheme(2131820904);
                }
                showBackButton = false;
                break;
        }
        super.onCreate(icicle);
        AppUtils.setupToolbarActivity(this, 2131492906, listName, showBackButton);
        if (intentExtras.containsKey("Option")) {
            restoredFilterId = intentExtras.getInt("Option");
        } else {
            restoredFilterId = 0;
        }
        PendingGroupState pendingGroupState = this.pendingGroupState;
        // After recreation, dates and pending group state come from the bundle. The drawer item is
        // restored only when the drawer is enabled, matching onSaveInstanceState. A saved -1
        // (RESULT_OK) is set again, because an activity result is not kept across recreation.
        if (icicle != null) {
            this.monthDate = new DateValue("Month", icicle);
            this.yearDate = new DateValue("Year", icicle);
            if (this.drawerEnabled) {
                restoredFilterId = icicle.getInt("IdItem");
            }
            pendingGroupState.host.pendingGroupState.lastChanged = icicle.getBoolean("lastChanged", false);
            pendingGroupState.groupId = icicle.getLong("idGroup");
            pendingGroupState.groupIdLastChanged = icicle.getLong("idGrouplastChanged");
            pendingGroupState.itemId = icicle.getInt("idItem");
            int savedResult = icicle.getInt("ResultOk");
            this.resultCode = savedResult;
            if (savedResult == -1) {
                setResult(savedResult);
            }
        } else {
            this.yearDate = new DateValue("Year", intentExtras);
            this.monthDate = new DateValue("Month", intentExtras);
            // An empty year date becomes today with month 7 and day 31. currentDate and yearDate
            // are the same object, so these assignments change yearDate.
            if (this.yearDate.isEmpty()) {
                DateValue currentDate = SecretaryUtils.getCurrentDate();
                this.yearDate = currentDate;
                currentDate.month = 7;
                currentDate.day = 31;
            }
            if (this.monthDate.isEmpty()) {
                this.monthDate = SecretaryUtils.getCurrentDate();
            }
            // On a fresh start, a Filter extra replaces the filter that was read from preferences.
            if (intentExtras.containsKey("Filter")) {
                this.filterId = intentExtras.getInt("Filter");
            }
        }
        // Drawer entries depend on the mode; ids set here come back through
        // onNavigationItemSelected and getSelectedGroupId.
        this.listAdapter = new MonthSpinnerAdapter(this, getPreferenceName(this.listMode));
        this.listAdapter.listener = new ActivityListener(this);
        ArrayList arrayList = new ArrayList<>();
        int mode = this.listMode;
        if (mode == 2) {
            arrayList.add(new AttendanceFilter(getString(2131755646), 0));
            arrayList.add(new AttendanceFilter(10, getString(2131755204)));
            arrayList.add(new AttendanceFilter(11, getString(2131755648)));
            arrayList.add(new AttendanceFilter(12, getString(2131755569)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(13, getString(2131755484)));
            arrayList.add(new AttendanceFilter(14, getString(2131755475)));
            arrayList.add(new AttendanceFilter(15, getString(2131755477)));
            arrayList.add(new AttendanceFilter(16, getString(2131755478)));
            arrayList.add(new AttendanceFilter(17, getString(2131755589)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(19, getString(2131755545)));
        } else if (mode == 3) {
            arrayList.add(new AttendanceFilter(11, getString(2131755648)));
        } else if (mode == 5) {
            arrayList.add(new AttendanceFilter(50, getString(2131755475)));
        } else if (mode == 6) {
            arrayList.add(new AttendanceFilter(51, getString(2131755538)));
        } else if (mode == 7) {
            arrayList.add(new AttendanceFilter(getString(2131755527), 0));
            arrayList.add(new AttendanceFilter(getString(2131755544)));
            arrayList.add(new AttendanceFilter(60, getString(2131755204)));
            arrayList.add(new AttendanceFilter(61, getString(2131755541)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(72, getString(2131755486)));
            arrayList.add(new AttendanceFilter(62, getString(2131755489)));
            arrayList.add(new AttendanceFilter(63, getString(2131755491)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(64, getString(2131755636)));
            arrayList.add(new AttendanceFilter(65, getString(2131755628)));
            arrayList.add(new AttendanceFilter(66, getString(2131755643)));
            arrayList.add(new AttendanceFilter(67, getString(2131755606)));
            arrayList.add(new AttendanceFilter(68, getString(2131755235)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(69, getString(2131755488)));
            arrayList.add(new AttendanceFilter(70, getString(2131755487)));
            arrayList.add(new AttendanceFilter(71, getString(2131755485)));
        } else {
            arrayList.add(new AttendanceFilter(getString(2131755713), 0));
            arrayList.add(new AttendanceFilter(0, getString(2131755204)));
            arrayList.add(new AttendanceFilter(1, getString(2131755250)));
            arrayList.add(new AttendanceFilter(2, getString(2131755560)));
            arrayList.add(new AttendanceFilter(3, getString(2131755561)));
            arrayList.add(new AttendanceFilter(40, getString(2131755550)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(getString(2131755544)));
            arrayList.add(new AttendanceFilter(30, getString(2131755483)));
            arrayList.add(new AttendanceFilter(31, getString(2131755608)));
            arrayList.add(new AttendanceFilter(32, getString(2131755538)));
            arrayList.add(new AttendanceFilter(33, getString(2131755536)));
            arrayList.add(new AttendanceFilter(34, getString(2131755510)));
            arrayList.add(new AttendanceFilter(35, getString(2131755466)));
            arrayList.add(new AttendanceFilter(36, getString(2131755467)));
            arrayList.add(new AttendanceFilter(37, getString(2131755474)));
            arrayList.add(new AttendanceFilter(38, getString(2131755476)));
            arrayList.add(new AttendanceFilter());
            arrayList.add(new AttendanceFilter(42, getString(2131755566)));
            arrayList.add(new AttendanceFilter(43, getString(2131755636)));
        }
        this.drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(2131296553);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(2131296448);
        // restoredFilterId picks the checked drawer item: the saved one after recreation when the
        // drawer is enabled, else the Option extra, else 0.
        this.drawerFragment.setup(drawerLayout, arrayList, -1, restoredFilterId);
        // With the drawer off it is locked, its toolbar indicator is turned off and the fragment
        // is hidden. isDrawerInit is set, so the home button in onOptionsItemSelected finishes the
        // activity.
        if (!this.drawerEnabled) {
            NavigationDrawerFragment drawer = this.drawerFragment;
            DrawerLayout lockedLayout = drawer.drawerLayout;
            if (lockedLayout != null) {
                lockedLayout.setDrawerLockMode(1);
                ActionBarDrawerToggle toggle = drawer.drawerToggle;
                // Switch the toolbar from the drawer indicator to the up indicator
                toggle.setDrawerIndicatorEnabled(false);
            }
            drawer.isDrawerInit = true;
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.hide(this.drawerFragment);
            transaction.commit();
        }
        ViewPager viewPager = (ViewPager) this.findViewById(2131296434);
        ReportPagerAdapter newPagerAdapter = new ReportPagerAdapter(this, viewPager, this.selectedRow);
        this.pagerAdapter = newPagerAdapter;
        newPagerAdapter.filterId = this.filterId;
        newPagerAdapter.date = getActiveDate();
        // Starting group priority: the group a header jump left active, then an idGroup extra,
        // then the spinner's first item, else 0.
        if (pendingGroupState.lastChanged) {
            this.pagerAdapter.groupId = pendingGroupState.groupIdLastChanged;
        } else if (intentExtras.containsKey("idGroup")) {
            this.pagerAdapter.groupId = intentExtras.getLong("idGroup");
        } else {
            ReportPagerAdapter reportPagerAdapter = this.pagerAdapter;
            MonthSpinnerAdapter spinnerAdapter = this.listAdapter;
            List sections = spinnerAdapter.items;
            PublisherFilter firstItem;
            long firstId;
            if (sections != null && !sections.isEmpty() && (firstItem = (PublisherFilter) sections.get(0)) != null) {
                firstId = firstItem.id;
            } else {
                firstId = 0;
            }
            reportPagerAdapter.groupId = firstId;
        }
        this.pagerAdapter.sortOrder = buildSortOrder(this, this.sortMenuId, this.sortAscending, this.sortByLastItem);
        ReportPagerAdapter reportPagerAdapter = this.pagerAdapter;
        reportPagerAdapter.sortColumn = this.sortMenuId == 6 ? "FullName" : this.sortMenuId == 7 ? "LastName" : null;
        reportPagerAdapter.option = restoredFilterId;
        reportPagerAdapter.groupBy = this.groupBy;
        reportPagerAdapter.multiSelection = this.multiSelection;
        reportPagerAdapter.listMode = this.listMode;
        reportPagerAdapter.setTitle(1, getNavigationTitle());
        // The tab flag reuses showBackButton, so the modes that show a back button also enable tab
        // 0.
        this.pagerAdapter.setTabEnabled(0, showBackButton);
        FloatingActionButton button = (FloatingActionButton) findViewById(2131296454);
        this.addButton = button;
        // The floating button has three forms: in multi-selection it gets another icon and action
        // 0; in modes 2 and 7 and in select mode it is hidden; everywhere else it runs action 1.
        if (this.multiSelection) {
            button.setIcon(2131230839);
            this.addButton.setOnClickListener(new PublisherActionClickListener(this, 0));
        } else if (this.listMode == 2 || this.listMode == 7 || this.selectMode) {
            button.setVisibility(8);
        } else {
            button.setOnClickListener(new PublisherActionClickListener(this, 1));
        }
        // Loader 0 fills the group spinner; onLoadFinished uses pagerAdapter.groupId, so the pager
        // adapter must be set up first.
        this.loaderCallbacks = this;
        this.initLoader(0, null, this);
        if (ImportPreference.IsServiceS21DialogOpened(this)) {
            ImportPreference.importServiceS21Dialog((Activity) this);
        } else {
            try {
                Intent startIntent = this.getIntent();
                boolean isReport = startIntent.getBooleanExtra("Report", false);
                if (isReport) {
                    Bundle argsBundle = startIntent.getBundleExtra("ReportArgs");
                    long personId = argsBundle.getLong("idPublisher");
                    String personName = argsBundle.getString("Name");

                    // The "temp" preferences map "P" plus the publisher id to a stored id. For
                    // example, publisher 42 reads key "P42", default 0, and the name stored under
                    // that id is used when it is not empty.
                    SharedPreferences tempPreferences = this.getSharedPreferences("temp", 0);
                    long tempValue = tempPreferences.getLong("P".concat(String.valueOf(personId)), 0L);
                    Bundle bundle2 = SecretaryUtils.loadReportBundleAlt(tempValue, this);
                    String name2 = bundle2 != null ? bundle2.getString("FullName") : null;
                    if (StringUtils.isEmpty(name2)) {
                        name2 = personName;
                    }
                    int sYear = argsBundle.getInt("Year");
                    int sMonth = argsBundle.getInt("Month");
                    int sDay = argsBundle.getInt("Day");
                    if (sDay == 0) {

                    }
                    int pioneerReport = argsBundle.getInt("PioneerReport");
                    int placements = argsBundle.getInt("Placements");
                    int video = argsBundle.getInt("Video");
                    TimeSpan timeSpan = new TimeSpan(argsBundle.getInt("Hours"), argsBundle.getInt("Minutes"), 0, 0);
                    int returnVisits = argsBundle.getInt("ReturnVisits");
                    int bibleStudies = argsBundle.getInt("BibleStudies");
                    int miles = argsBundle.getInt("Miles");
                    int hoursLDC;
                    // Older extras carry HoursCreditLimited instead of HoursLDC; either one fills
                    // the same argument.
                    if (argsBundle.containsKey("HoursLDC")) {
                        hoursLDC = argsBundle.getInt("HoursLDC");
                    } else {
                        hoursLDC = argsBundle.getInt("HoursCreditLimited");
                    }
                    int hoursCreditLimitless = argsBundle.getInt("HoursCreditLimitless");
                    String notes = argsBundle.getString("Notes");
                    ImportPreference.importS4(this, name2, personId,
                            sYear, sMonth,
                            pioneerReport, placements, video, timeSpan, returnVisits, bibleStudies, hoursLDC, hoursCreditLimitless, miles, notes);
                    // After a report import, the file-data import below is skipped.
                    return;
                }
            } catch (Exception e) {
                MessageUtils.showActivityError(e, this);
            }
            // Only a fresh start imports a file passed in the intent data. The data is then
            // cleared, so a later restart that reuses getIntent does not import the file again.
            if (icicle == null) {
                Intent fileIntent = this.getIntent();
                if (fileIntent != null &&
                        fileIntent.getData() != null) {
                    ImportPreference.importPdfFile(this, new StorageFile(fileIntent.getData()));
                    fileIntent.setData(null);
                }
            }
        }
    }

    @Override
    public final AsyncLoader onCreateLoader(int i, Bundle bundle) {
        // Every loader id gets the same ListDataLoader with argument 2; only id 0 is used in this
        // class.
        return new ListDataLoader(this, 2);
    }

    /**
     * Handles only loader 0. An empty list skips the relabelling. Otherwise the first entry's
     * label becomes the activity title, and in section mode the last entry is removed. The spinner
     * then selects the entry matching pagerAdapter.groupId, is marked loaded and gets a subtitle.
     * Errors are reported rather than thrown.
     */
    @Override
    public final void onLoadFinished(AsyncLoader asyncLoader, Object data) {
        List newList = (List) data;
        if (asyncLoader.id == 0) {
            try {
                this.sectionList = newList;
                if (newList.size() > 0) {
                    ((PublisherFilter) this.sectionList.get(0)).label = (String) this.getTitle();
                    if (this.isSectionMode()) {
                        List sections = this.sectionList;
                        sections.remove(sections.size() - 1);
                    }
                }
                MonthSpinnerAdapter adapter = this.listAdapter;
                List sections = this.sectionList;
                String title = this.getListTitle();
                adapter.setItems(sections, this.pagerAdapter.groupId);
                adapter.loading = false;
                adapter.setSubTitle(title);
            } catch (Exception e) {
                MessageUtils.showActivityError(e, this);
            }
        }
    }

    @Override
    public final void reloadData() {
        // Restarts loader 0 so the group spinner reloads.
        this.restartLoader(0, null, this.loaderCallbacks);
    }

    /**
     * A null result intent is replaced by an empty one, so the branches below can read extras
     * without null checks. RefreshService stays set once received. RESTART_ACTIVITY passes the
     * result up, then finishes and starts this screen again with the same intent.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            data = new Intent();
        } else {
            if (data.getBooleanExtra("RefreshService", false)) {
                this.refreshService = true;
            }
            if (data.getBooleanExtra("ActionBarRefresh", false)) {
                this.restartLoader(0, null, this.loaderCallbacks);
            }
            if (data.getBooleanExtra("RESTART_ACTIVITY", false)) {
                Intent restartIntent = this.getIntent();
                setResult(resultCode, data);
                this.finish();
                this.startActivity(restartIntent);
                return;
            }
        }
        // Request 0 reloads both the group list and the rows. Request 6 refreshes and then
        // continues into the result switch, which has no case for it. Request 14 reopens the
        // import dialog. Request 23 opens a new date range when it succeeds and reopens the
        // contact picker when it is cancelled.
        if (requestCode == 0) {
            this.restartLoader(0, null, this.loaderCallbacks);
            finishWithResult();
            return;
        }
        if (requestCode == 6) {
            finishWithResult();
        } else if (requestCode == 14) {
            ImportPreference.importServiceS21Dialog((Activity) this);
            return;
        } else if (requestCode == 23) {
            if (resultCode == -1) {
                Bundle customBundle = data.getExtras();
                if (customBundle != null) {
                    // recordId -1 marks a new range; the returned row's _id is passed as the
                    // groupId argument.
                    showDateRangeDialog(this, -1L, customBundle.getLong("_id"), customBundle.getString("FullName"),
                            new DateValue(), new DateValue());
                }
            } else {
                showContactPicker(this);
            }
            return;
        }
        // Only a RESULT_OK (-1) return reaches this switch, using the id the child returned.
        if (resultCode == -1) {
            long returnId = getReturnExtraId(data);
            switch (requestCode) {
                case 1:
                    // In select mode an added record is returned straight to this activity's
                    // caller. Otherwise it becomes the fragment's pendingId and the list is
                    // refreshed.
                    if (this.selectMode) {
                        this.selectedRow = SecretaryUtils.loadReportBundleAlt(returnId, this);
                        Intent selectIntent = new Intent();
                        selectIntent.putExtras(this.selectedRow);
                        this.setResult(RESULT_OK, selectIntent);
                        this.finish();
                    } else {
                        CursorListFragment listItems = this.pagerAdapter.listFragment;
                        if (listItems != null) {
                            listItems.pendingId = returnId;
                        }
                        finishWithResult();
                    }
                    break;
                case 2:
                case 3: {
                    CursorListFragment listItems = this.pagerAdapter.listFragment;
                    if (listItems != null) {
                        listItems.pendingId = returnId;
                    }
                    finishWithResult();
                    break;
                }
                case 7:
                    finishWithResult();
                    break;
                // Request 22 returns comma-separated ids. When there are any, they are stored as
                // applications for monthDate, and the list refreshes only if that insert succeeds.
                case 22:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String ids = bundle.getString("ListIds");
                        if (StringUtils.isEmpty(ids)) {
                            MessageUtils.showToast(this, getString(2131755123), 0);
                        } else {
                            AttendanceDatabase database = new AttendanceDatabase(this, false);
                            try {
                                database.openDatabase();
                                if (database.insertApplications(this.monthDate, ids)) {
                                    MessageUtils.showToast(this, getString(2131755177), 0);
                                    ReportPagerAdapter adapter = this.pagerAdapter;
                                    CursorListFragment listItems = adapter.listFragment;
                                    if (listItems != null) {
                                        listItems.reloadWithSort(listItems.getStateBundle());
                                    } else {
                                        adapter.pendingForceRefresh = true;
                                    }
                                }
                            } catch (Exception e) {
                                MessageUtils.showActivityError(e, this);
                            } finally {
                                database.flushAndClose();
                            }
                        }
                    }
                    break;
                case 1016:
                    SecretaryUtils.handleActivityResult(requestCode, this, data);
                    finishWithResult();
                    break;
                case 4010:
                    ImportPreference.importServiceS4(this, data);
                    break;
                // Codes 4011 and 13 refresh the list before importing, while 4010 and 12 only
                // import.
                case 4011:
                    this.finishWithResult();
                    ImportPreference.importServiceS4(this, data);
                    break;
                case 12:
                    ImportPreference.importServiceS21(this, data);
                    break;
                case 13:
                    this.finishWithResult();
                    ImportPreference.importServiceS21(this, data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED
                && (requestCode == 12 || requestCode == 13 || requestCode == 4010 || requestCode == 4011)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Handles the row menu items built by addPopupItems and onCreateItemMenu, all acting on
     * selectedRow. Item 11 opens the edit screen with request 2, whose result in onActivityResult
     * sets the fragment's pendingId. Items 12, 13 and 14 ask for confirmation and then pass to
     * ActionChoiceListener modes 1, 2 and 3. Unknown ids go to the superclass.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 10:
                openServiceDetail();
                return true;
            case 11: {
                Bundle editLoadBundle = SecretaryUtils.loadReportBundleAlt(selectedRow.getLong("_id"), this);
                if (editLoadBundle != null) {
                    Intent editIntent = new Intent(this, PublisherSaveActivity.class);
                    editIntent.putExtras(editLoadBundle);
                    startActivityForResult(editIntent, 2);
                }
                return true;
            }
            case 12:
                AppUtils.showMessageDialog(this, selectedRow.getString("FullName"),
                        StringUtils.chooseText(this, 2131755185, 2131755711, 2131755712, 2131755229),
                        new ActionChoiceListener(this, 1));
                return true;
            case 13: {
                String publisherName = selectedRow.getString("FullName");
                ActionChoiceListener disfellowshipListener = new ActionChoiceListener(this, 2);
                AppUtils.showMessageDialog(this, publisherName, getString(2131755232), disfellowshipListener);
                return true;
            }
            case 14: {
                String appName = selectedRow.getString("FullName");
                String deleteMsg = StringUtils.formatTemplate(this, getString(2131755530), appName);
                ActionChoiceListener deleteListener = new ActionChoiceListener(this, 3);
                AppUtils.showMessageDialog(this, deleteMsg, getString(2131755229), deleteListener);
                return true;
            }
            case 16: {
                Bundle row = selectedRow;
                SecretaryUtils.openPublisherDialog(this, row.getLong("_id"),
                        row.getString("FullName"),
                        row.getInt("Favorite"), monthDate, 3, true);
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the long-press menu unless multi-selection is active. For the current period it loads
     * the row's service entry for monthDate and offers items 10 and 16. For any other period it
     * loads the publisher and adds the addPopupItems set. selectedRow is replaced even when
     * loading fails, and a null row gets no menu items.
     */
    @Override
    public final void onCreateItemMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        if (!multiSelection) {
            if (PersonListFragment.isCurrentPeriod(getSelectedGroupId(), monthDate)) {
                DateValue serviceMonth = monthDate;
                long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
                AttendanceDatabase database = new AttendanceDatabase(this, true);
                Bundle bundle = null;
                Cursor cursor = null;
                try {
                    database.openDatabase();
                    cursor = database.queryPublisherService(id, serviceMonth);
                    bundle = AppUtils.cursorToBundle(cursor, false);
                } catch (Exception e) {
                    MessageUtils.handleException(e, this);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    database.flushAndClose();
                }
                this.selectedRow = bundle;
                if (bundle != null) {
                    menu.setHeaderTitle(bundle.getString("FullName"));
                    menu.add(0, 10, 0, getString(2131755298, getString(2131755654).toLowerCase()));
                    menu.add(0, 16, 0, getString(2131755298, getString(2131755710).toLowerCase()));
                }
            } else {
                Bundle bundle = SecretaryUtils.loadReportBundleAlt(
                        ((AdapterView.AdapterContextMenuInfo) menuInfo).id, this);
                this.selectedRow = bundle;
                if (bundle != null) {
                    menu.setHeaderTitle(bundle.getString("FullName"));
                    this.addPopupItems(menu);
                }
            }
        }
    }

    /**
     * Releases loader 0 and the spinner contents, and drops the pager adapter before the
     * superclass tears down.
     */
    @Override
    public final void onDestroy() {
        this.destroyLoader(0);
        ArrayAdapter adapter = this.listAdapter;
        if (adapter != null) {
            adapter.clear();
        }
        this.pagerAdapter = null;
        super.onDestroy();
    }

    @Override
    public final void onRefresh() {
        // A refresh from elsewhere refreshes the list and marks the result as changed.
        finishWithResult();
    }

    /**
     * Codes 8501 and 8502 both run the recorded action again when granted: performPendingAction in
     * select-to-share mode, otherwise handleMenuAction with skipDialog true. When denied, only
     * 8502 still runs it; a denied 8501 drops it. Code 24219 clears the fragment cache (or sets it
     * pending) and calls importContacts again when granted, and only reloads when denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppUtils.checkPermissionResult(this, requestCode, grantResults)) {
            switch (requestCode) {
                case 8501:
                case 8502:
                    if (this.selectToShare) {
                        performPendingAction();
                    } else {
                        this.handleMenuAction(true);
                    }
                    break;
                case 24219: {
                    ReportPagerAdapter adapter = this.pagerAdapter;
                    PersonListFragment listItems = adapter.listFragment;
                    if (listItems != null) {
                        listItems.clearCache();
                    } else {
                        adapter.pendingClearCache = true;
                    }
                    this.importContacts();
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case 8502:
                    if (this.selectToShare) {
                        performPendingAction();
                    } else {
                        this.handleMenuAction(true);
                    }
                    break;
                case 24219: {
                    ReportPagerAdapter adapter = this.pagerAdapter;
                    CursorListFragment listItems = adapter.listFragment;
                    if (listItems != null) {
                        listItems.reloadWithSort(listItems.getStateBundle());
                    } else {
                        adapter.pendingForceRefresh = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Restores the pending action fields so that a permission result arriving after recreation can
     * still run it.
     */
    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.lastIdMenu = bundle.getInt("lastIdMenu");
        this.lastPosition = bundle.getInt("lastPosition");
        this.listIdsChecked = bundle.getString("listIdsChecked");
    }

    /**
     * Saved keys mirror what onCreate and onRestoreInstanceState read back. IdItem is written only
     * with the drawer enabled, as onCreate expects.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ResultOk", this.resultCode);
        this.pagerAdapter.date.saveState(outState);
        this.monthDate.saveToBundle("Month", outState);
        this.yearDate.saveToBundle("Year", outState);
        outState.putInt("lastIdMenu", this.lastIdMenu);
        outState.putInt("lastPosition", this.lastPosition);
        outState.putString("listIdsChecked", this.listIdsChecked);
        if (this.drawerEnabled) {
            outState.putInt("IdItem", this.getSelectedGroupId());
        }
        PendingGroupState pendingGroupState = this.pendingGroupState;
        outState.putBoolean("lastChanged", pendingGroupState.lastChanged);
        outState.putLong("idGroup", pendingGroupState.groupId);
        outState.putLong("idGrouplastChanged", pendingGroupState.groupIdLastChanged);
        outState.putInt("idItem", pendingGroupState.itemId);
    }

    /**
     * Key code 4 is Back and 84 is Search. Search expands the search item only while it is
     * visible. Back first undoes a header jump: it clears the flag, restores the spinner group and
     * the drawer item, reloads the list and consumes the key. With no jump pending, Back behaves
     * as usual.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            if (keyCode == 84 && this.searchItem.isVisible()) {
                this.searchItem.expandActionView();
                return true;
            }
        } else {
            PendingGroupState pendingGroupState = this.pendingGroupState;
            if (pendingGroupState.lastChanged) {
                MonthSpinnerAdapter adapter = this.listAdapter;
                pendingGroupState.lastChanged = false;
                adapter.selectById(pendingGroupState.groupId);
                PublisherListActivity host = pendingGroupState.host;
                NavigationDrawerFragment drawer = host.drawerFragment;
                drawer.setCheckedItem(drawer.findPositionById(pendingGroupState.itemId));
                host.reloadList();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds the options menu. It opens the search view with the query from a search intent, if
     * there is one, and creates the sort items. The by-last sort item is added only outside the
     * current period. The menu then checks the saved sort, sets up group-by, and shows or hides
     * action items for each list mode and for select mode.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(2131558402, menu);
        SearchView actionView =
                (SearchView) (this.searchItem = menu.findItem(2131296530)).getActionView();
        this.searchView = actionView;
        if (actionView != null) {
            actionView.setOnQueryTextListener(this.searchQueryListener);
            this.searchView.setIconifiedByDefault(false);
            Intent queryIntent = this.getIntent();
            String intentAction;
            String query;
            // Only the two search actions supply a query; the search view then opens with that
            // query but does not submit it.
            if (queryIntent != null && (intentAction = queryIntent.getAction()) != null && (intentAction.equals("android.intent.action.SEARCH") || intentAction.equals("com.google.android.gms.actions.SEARCH_ACTION"))) {
                query = queryIntent.getStringExtra("query");
            } else {
                query = null;
            }
            if (query != null) {
                this.searchItem.expandActionView();
                this.searchView.setQuery(query, false);
            }
        }
        this.sortMenuItem = menu.findItem(2131296547);
        Menu sortMenuRef = this.sortMenuItem.getSubMenu();
        this.sortByFullNameItem = sortMenuRef.add(1, 6, 2, 2131755311);
        this.sortByLastNameItem = sortMenuRef.add(1, 7, 3, 2131755312);
        this.sortByBirthItem = sortMenuRef.add(1, 12, 4, 2131755458);
        this.sortByBaptismItem = sortMenuRef.add(1, 13, 5, 2131755451);
        this.sortByNumberItem = sortMenuRef.add(1, 14, 6, 2131755330);

        if (!PersonListFragment.isCurrentPeriod(getSelectedGroupId(), this.monthDate)) {
            this.sortByLastItem = sortMenuRef.add(1, 15, 7, 2131755644);
        }

        sortMenuRef.setGroupCheckable(1, true, true);
        MenuItem selectedSort = this.sortMenuItem.getSubMenu().findItem(this.sortMenuId);
        // If the saved sort id has no item, for example 15 while the by-last item was not added,
        // the full-name item (6) is checked instead. sortMenuId itself keeps the saved value.
        this.checkSortItem(selectedSort != null ? selectedSort : this.sortMenuItem.getSubMenu().findItem(6));

        this.groupByItem = menu.findItem(2131296526);
        this.groupByItem.setChecked(this.groupBy);
        int option = this.pagerAdapter.option;
        // Group-by cannot be changed for options 60 and 61, the same rule onNavigationItemSelected
        // applies.
        this.groupByItem.setEnabled(option != 60 && option != 61);

        boolean showSelectItems = true;
        if (this.selectMode) {
            showSelectItems = false;
            menu.findItem(2131296419).setVisible(true);
        }
        if (this.multiSelection) {
            menu.findItem(2131296427).setVisible(true);
            menu.findItem(2131296431).setVisible(true);
        }
        if (this.listMode == 2) {
            menu.findItem(2131296529).setVisible(true);
            menu.findItem(2131296528).setVisible(true);
            menu.findItem(2131296539).setVisible(false);
            menu.findItem(2131296509).setVisible(false);
            menu.findItem(2131296543).setVisible(false);
            menu.findItem(2131296513).setVisible(false);
            menu.findItem(2131296542).setVisible(false);
            menu.findItem(2131296512).setVisible(false);
        } else if (this.listMode == 1) {
            menu.findItem(2131296531).setVisible(true);
            menu.findItem(2131296546).setVisible(false);
            menu.findItem(2131296516).setVisible(false);
        } else if (this.listMode == 7) {
            menu.findItem(2131296529).setVisible(true);
            menu.findItem(2131296528).setVisible(true);
            menu.findItem(2131296543).setVisible(false);
            menu.findItem(2131296513).setVisible(false);
            menu.findItem(2131296542).setVisible(false);
            menu.findItem(2131296512).setVisible(false);
            menu.findItem(2131296546).setVisible(false);
            menu.findItem(2131296516).setVisible(false);
            menu.findItem(2131296544).setVisible(false);
            menu.findItem(2131296514).setVisible(false);
            menu.findItem(2131296535).setVisible(true);
            menu.findItem(2131296505).setVisible(true);
            MenuItem filterItem = menu.findItem(2131296524);
            filterItem.setVisible(true);
            Menu filterSubMenu = filterItem.getSubMenu();
            // If the saved filter has no item in this submenu, filterId is reset to the mode's
            // default as well, so the field, the menu and later exports agree.
            MenuItem selectedFilter = filterSubMenu.findItem(this.filterId);
            if (selectedFilter == null) {
                this.filterId = 2131296518;
                selectedFilter = filterSubMenu.findItem(2131296518);
            }
            selectedFilter.setChecked(true);
        } else if (this.listMode == 5) {
            menu.findItem(2131296529).setVisible(true);
            menu.findItem(2131296528).setVisible(true);
            menu.findItem(2131296543).setVisible(false);
            menu.findItem(2131296513).setVisible(false);
            menu.findItem(2131296542).setVisible(false);
            menu.findItem(2131296512).setVisible(false);
        } else if (this.listMode == 4) {
            MenuItem reportFilterItem = menu.findItem(2131296525);
            reportFilterItem.setVisible(true);
            Menu reportFilterSubMenu = reportFilterItem.getSubMenu();
            MenuItem selectedReportFilter = reportFilterSubMenu.findItem(this.filterId);
            if (selectedReportFilter == null) {
                this.filterId = 2131296520;
                selectedReportFilter = reportFilterSubMenu.findItem(2131296520);
            }
            selectedReportFilter.setChecked(true);
        }
        if (!showSelectItems) {
            menu.findItem(2131296534).setVisible(false);
            menu.findItem(2131296504).setVisible(false);
            menu.findItem(2131296531).setVisible(false);
            menu.findItem(2131296527).setVisible(false);
            menu.findItem(2131296503).setVisible(false);
            menu.findItem(2131296548).setVisible(false);
            menu.findItem(2131296533).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items the superclass handles win. Sort, filter, group-by and period items update fields,
     * save them to the mode's preferences and reload. Any id not listed is stored as lastIdMenu
     * and passed to handleMenuAction, whose result is returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId = item.getItemId();
        switch (itemId) {
            case 6:
            case 7:
            case 12:
            case 13:
            case 14:
            case 15: {
                // Selecting the checked sort item again reverses the direction
                this.sortAscending = item.getIcon() != null || !item.isChecked();
                this.sortMenuId = item.getItemId();
                this.reloadList();
                SharedPreferences.Editor sortEditor = getSharedPreferences(getPreferenceName(this.listMode), 0).edit();
                sortEditor.putInt("IdMenuSort", this.sortMenuId);
                sortEditor.putBoolean("sortASC", this.sortAscending);
                sortEditor.apply();
                this.checkSortItem(item);
                return true;
            }
            case android.R.id.home: {
                // The home button finishes only when the drawer is locked off or has no toggle;
                // otherwise the toggle is expected to handle it.
                NavigationDrawerFragment drawer = drawerFragment;
                if (drawer.isDrawerInit || drawer.drawerToggle == null) {
                    this.finish();
                }
                break;
            }
            case 2131296419:
                setResult(RESULT_CANCELED);
                this.finish();
                return true;
            case 2131296427: {
                CursorListFragment listItems = this.pagerAdapter.listFragment;
                if (listItems != null) {
                    listItems.setAllChecked(true);
                }
                return true;
            }
            case 2131296431: {
                CursorListFragment listItems = this.pagerAdapter.listFragment;
                if (listItems != null) {
                    listItems.setAllChecked(false);
                }
                return true;
            }
            case 2131296503:
                this.showContactPicker(this);
                return true;
            case 2131296533:
                AppUtils.openPreferences(this, null);
                return true;
            case 2131296548:
                this.importContacts();
                return true;
            // These three filters change what is listed, so they are saved and applied at once.
            case 2131296517:
            case 2131296518:
            case 2131296519:
                this.filterId = item.getItemId();
                item.setChecked(true);
                this.getSharedPreferences(getPreferenceName(listMode), 0).edit().putInt("Filter", this.filterId).apply();
                this.refreshFilter();
                return true;
            // These four filters are saved but the list is not refreshed; the export code reads
            // filterId to choose a period of 6, 12, 24 or 36 months.
            case 2131296520:
            case 2131296521:
            case 2131296522:
            case 2131296523:
                this.filterId = item.getItemId();
                item.setChecked(true);
                this.getSharedPreferences(getPreferenceName(listMode), 0).edit().putInt("Filter", this.filterId).apply();
                return true;
            case 2131296526: {
                item.setChecked(!item.isChecked());
                this.groupBy = item.isChecked();
                this.reloadList();
                SharedPreferences.Editor groupByEditor = getSharedPreferences(getPreferenceName(this.listMode), 0).edit();
                groupByEditor.putBoolean("GroupBy", this.groupBy);
                groupByEditor.apply();
                return true;
            }
            case 2131296527:
                GeneralPreference.OpenListGroupsService(this);
                return true;
            case 2131296528: {
                // Moves the active date forward: by 5 under the yearly filter, by 1 otherwise. The
                // date returned is the field itself, and refreshFilter then shows the new period.
                DateValue nextDate = this.getActiveDate();
                StringUtils.shiftPeriodForward(filterId == 2131296519 ? 5 : 1, nextDate);
                this.refreshFilter();
                return false;
            }
            case 2131296529: {
                DateValue backDate = this.getActiveDate();
                StringUtils.shiftPeriodBack(filterId == 2131296519 ? 5 : 1, backDate);
                this.refreshFilter();
                return false;
            }
            // Returning false for the search item lets its action view expand as usual.
            case 2131296530:
                return false;
            case 2131296531: {
                // Opens a second, multi-select copy of this screen for sharing, with the same
                // drawer option, dates and group.
                Intent selectIntent = new Intent(this, PublisherListActivity.class);
                selectIntent.putExtra("ForMultiSelection", true);
                selectIntent.putExtra("SelectToShare", true);
                selectIntent.putExtra("Option", this.pagerAdapter.option);
                this.putDateExtras(selectIntent);
                this.startActivity(selectIntent);
                return true;
            }
            default:
                this.lastIdMenu = itemId;
                if (handleMenuAction(false)) {
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * In mode 7 without the yearly filter, the title is a range that ends at monthDate. Filter
     * 2131296517 starts 11 months earlier (March gives April of the year before to March), and any
     * other filter starts 5 months earlier (March gives October to March). The copy keeps
     * monthDate unchanged. Other section modes show a single period, and non-section modes show
     * the drawer title.
     */
    public final String getListTitle() {
        if (isSectionMode()) {
            if (filterId != 2131296519 && listMode == 7) {
                DateValue startDate = monthDate.copy();
                if (filterId == 2131296517) {
                    startDate.addMonths(-11);
                } else {
                    startDate.addMonths(-5);
                }
                return StringUtils.formatPeriodRange(this, startDate, monthDate);
            }
            return StringUtils.formatPeriod(this, getActiveDate(), filterId == 2131296519 ? 5 : 1);
        }
        return getNavigationTitle();
    }

    @Override
    public final void onLoaderReset() {
        // When loader 0 is reset, its data is no longer valid, so the spinner entries are cleared.
        this.listAdapter.clear();
    }
}
