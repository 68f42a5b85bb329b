/*
 * Shows one publisher's record across three pager tabs: details, a list of monthly reports, and a
 * yearly summary. It also hands the caller a result intent describing what changed. onCreate
 * restores the publisher id, name and favorite flag from saved state or intent extras, builds the
 * period choices for the month spinner and creates the tabs. Menu items and the FAB are then shown
 * or hidden per tab by updateMenuState. The chosen period lives in `option` and `date`;
 * refreshContent pushes them into tabsAdapter and reloads the report list and the summary loader
 * when they differ from what those fragments hold. Returning editors (onActivityResult), deletions
 * and favorite toggles each reload the affected views and call returnResult again. A shared
 * AttendanceDatabase is opened lazily by getDatabase and closed in onDestroy.
 */
package com.service.secretary;

import app.loader.LoaderCallbacks;
import app.loader.LoaderManager;

import app.attendance.StringUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.apache.fab.FloatingActionButton;
import com.service.common.widgets.ButtonContact;
import com.service.placepicker.ViewPlace;
import com.service.secretary.preferences.ExportPreference;

import app.listener.ActionClickListener;
import androidx.appcompat.app.ActionBar;

import util.AppUtils;

import app.markup.MarkupWriter;

import java.util.ArrayList;

import app.model.PublisherFilter;
import app.model.DateValue;
import app.model.SelectionCallbacks;
import app.model.BaseDetailFragment;
import app.model.BaseFragment;
import app.model.CursorListFragment;


import app.database.BaseDatabase;
import app.database.PagerAdapterBase;
import app.database.MonthSpinnerAdapter;
import app.database.ReportItem;

import app.compat.SecretaryUtils;

import base.ListSource;

import app.report.AttendanceDatabase;
import app.report.S21ExportTask;
import app.report.PublisherDetailDialogListener;
import report.PendingState;
import report.PublisherTabsAdapter;
import app.report.SummaryCallback;
import app.report.PersonDetailFragment;
import app.report.PublisherReportFragment;
import app.report.SummaryFragment;

import app.actions.ActionRunnable;


import app.action.ExportType;

import app.pdf.forms.FormPreferenceBase;

import geo.MapBounds;

import tasks.RecommendedFormCallback;
import errors.ErrorHandler;

/**
 * Receives row taps and context-menu requests from the report list through SelectionCallbacks, and
 * period taps from the summary through SummaryCallback. Both kinds of call open ServiceDetailSave
 * with request code 2.
 */
public class PublisherDetailActivity extends ListSource
        implements SelectionCallbacks, SummaryCallback {

    /**
     * Row id of the publisher, read from the "_id" key. It is used in every query here and sent
     * back in the result intent.
     */
    public long personId;
    public String fullName;

    /**
     * Period for the summary tab and for the custom list option 5. It is replaced by header taps
     * and shiftDate, and copied into tabsAdapter.totalDate by refreshContent.
     */
    public DateValue date;
    /**
     * Id of the last options item that reached handleMenuAction, kept so a permission result can
     * rerun that action. It stays -1 from the constructor until an item is picked.
     */
    public int lastMenuId;
    /**
     * Period code of the report list: -6, -12, -24 or -36 for the month-offset filters, or 5 for
     * the custom period held in `date`.
     */
    public int option;

    // Period and option shown before a year header was tapped; restored on back
    public final PendingState pendingState = new PendingState(this);

    /**
     * Null until getDatabase first runs; closed and cleared in onDestroy.
     */
    public AttendanceDatabase database;

    public ActionBar actionBar;

    /**
     * All five items are created in onCreateOptionsMenu, so they stay null until the menu exists.
     */
    public MenuItem favoriteMenuItem, previousMenuItem, nextMenuItem;
    public MenuItem reportsMenuItem, summaryMenuItem;
    public FloatingActionButton fab;

    public PublisherTabsAdapter tabsAdapter;
    public MonthSpinnerAdapter monthAdapter;

    /**
     * Copied into the result intent only when true, so the caller sees a missing key rather than
     * false.
     */
    public boolean actionBarRefresh = false, refreshService = false;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK after the first saved edit, deletion or
     * favorite change. onSaveInstanceState keeps it across recreation.
     */
    public int resultCode = RESULT_CANCELED;
    public boolean favorite = false;

    /**
     * Looked up in the inflated menu. updateMenuState treats a null editMenuItem as "menu not
     * built yet" and does nothing.
     */
    public MenuItem editMenuItem = null;
    public MenuItem deleteMenuItem = null;
    public MenuItem shareMenuItem = null;
    public MenuItem exportMenuItem = null;
    public MenuItem sendMenuItem = null;

    /**
     * Report row last tapped or long-pressed in the list. onContextItemSelected and deleteReport
     * read its "Year", "Month" and "_id" keys. It becomes null when the context-menu query fails.
     */
    public Bundle contextBundle;

    /**
     * Read once in onCreate. It decides whether the report tab shows the single export item or the
     * two submenus.
     */
    public boolean s21Enabled = false;

    public static final int FIRST_TAB = 0;
    /** No export flags set (the S-21 export of one publisher starts from it). */
    public static final int FLAG_NONE = 0;

    public PublisherDetailActivity()
    {
        lastMenuId = -1;
    }

    /**
     * Only tabs 0, 1 and 2 change anything. Tab 0 shows a fixed title with the publisher name. Tab
     * 1 sets only the subtitle through the spinner adapter, which owns the title area there. Tab 2
     * shows a fixed title with the summary period: getPeriodTitle(5) falls through to
     * date.getTitle().
     */
    public final void updateActionBarTitle(int tabIdx) {
        switch (tabIdx)
        {
        case 0:
            actionBar.setTitle(2131755710);
            actionBar.setSubtitle(fullName);
            break;
        case 1:
            monthAdapter.setSubTitle(getPeriodTitle(option));
            break;
        case 2:
            actionBar.setTitle(2131755514);
            actionBar.setSubtitle(getPeriodTitle(5));
            break;
        }
    }

    /**
     * Safe to call before the menu exists. The icon picks one of two drawables from `favorite`.
     */
    public final void updateFavoriteIcon() {
        if (favoriteMenuItem != null)
            favoriteMenuItem.setIcon(favorite ? 2131230949 : 2131230948);
    }

    /**
     * Visibility per tab. Tab 0 shows edit, delete, favorite and send, hides previous/next, and
     * shows the FAB. Tab 1 hides those four items, shows previous/next, and keeps the FAB. Tab 2
     * is like tab 1 but hides the FAB. updateMenuItems runs first and the explicit setVisible
     * calls below then override edit and delete, so the final state follows the tab.
     */
    public final void updateMenuState(int tab) {
        if (editMenuItem != null) {
            boolean reportTabs = false;
            boolean prevNext = false;
            switch (tab) {
                case 0:
                    updateMenuItems(false);
                    fab.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    updateMenuItems(true);
                    fab.setVisibility(View.VISIBLE);
                    reportTabs = true;
                    prevNext = true;
                    break;
                case 2:
                    updateMenuItems(false);
                    fab.setVisibility(View.GONE);
                    reportTabs = true;
                    prevNext = true;
                    break;
            }
            // Runs before the visibility updates so the title matches the tab even while the menu
            // is being rebuilt.
            updateActionBarTitle(tab);

            editMenuItem.setVisible(!reportTabs);
            deleteMenuItem.setVisible(!reportTabs);
            favoriteMenuItem.setVisible(!reportTabs);
            previousMenuItem.setVisible(prevNext);
            nextMenuItem.setVisible(prevNext);
            sendMenuItem.setVisible(!reportTabs);
        }
    }

    /**
     * Rebuilt and set again after every change, so whenever the activity finishes the caller gets
     * the current id, name, favorite flag and resultCode.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("_id", personId);
        intent.putExtra("FullName", fullName);
        intent.putExtra("Favorite", favorite);
        if (actionBarRefresh)
            intent.putExtra("ActionBarRefresh", actionBarRefresh);
        if (refreshService)
            intent.putExtra("RefreshService", refreshService);
        setResult(resultCode, intent);
    }

    /**
     * `edit` is true for the report tab. Example with edit=true and s21Enabled=false: edit and
     * delete are hidden, share is shown (!true || !false), export is shown, and the reports and
     * summary submenus are hidden. With both true, share and export are hidden and the two
     * submenus show. With edit=false, edit, delete and share show, and export and both submenus
     * are hidden whatever s21Enabled is.
     */
    public final void updateMenuItems(boolean edit) {
        String entity = getString(2131755710);
        // Edit and delete titles are built from one format string each, filled with the same
        // entity name.
        editMenuItem.setTitle(getResources().getString(2131755291, entity));
        deleteMenuItem.setTitle(getResources().getString(2131755293, entity));

        deleteMenuItem.setVisible(!edit);
        editMenuItem.setVisible(!edit);
        shareMenuItem.setVisible(!edit || !s21Enabled);

        exportMenuItem.setVisible(edit && !s21Enabled);
        reportsMenuItem.setVisible(edit && s21Enabled);
        summaryMenuItem.setVisible(edit && s21Enabled);

        fab.setIcon(edit ? 2131230871
                : 2131230868);
    }

    /**
     * Returns null when READ_CONTACTS is not granted, without touching the database. Otherwise it
     * reads at most one thumbnailUri row for the id. If no row matches, the URI stays null and is
     * still passed to loadCircularBitmap. The cursor is closed in finally even if reading it
     * throws.
     */
    public static Bitmap loadContactBitmap(long personId, AttendanceDatabase database,
                                     Activity activity)
    {
        String thumbnailUri = null;
        Bitmap bitmap = null;
        if (AppUtils.hasPermission(activity, Manifest.permission.READ_CONTACTS))
        {
            String _selection = "_id".concat("=?");
            String[] _selectionArgs = new String[] {String.valueOf(personId)};

            Cursor cursor = BaseDatabase.query(database.database, "publishers",
                    new String[] { "thumbnailUri" }, _selection, _selectionArgs, "", "1");
            try {
                if (cursor != null && cursor.moveToFirst())
                {
                    thumbnailUri = cursor.getString(0);
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
            bitmap = ButtonContact.loadCircularBitmap(activity, thumbnailUri);
        }
        return bitmap;
    }

    /**
     * Handles a tap on a year header in the report list, and acts only while tab 1 is shown. The
     * tapped view's row is turned into a bundle so its service year can be read. The current list
     * date, summary date and option are stored in pendingState so the back key can restore them.
     * The list then switches to option 5, with `date` set to day 31 of month 7 of that year.
     */
    public void HeaderClickHandler(View view) {
        Bundle args = null;
        int tab = tabsAdapter.getCurrentTab();
        if (tab == 1)
        {
            ListFragment fragment_ = tabsAdapter.reportFragment;

            if (fragment_ != null) {
                fragment_.getListView();

                // getPositionForView returns a negative position when the view is not part of the
                // list; no bundle is built and nothing changes.
                int index_ = fragment_.getListView().getPositionForView(view);
                if (index_ >= 0) {
                    ListAdapter adapter_ = fragment_.getListAdapter();
                    args = AppUtils.cursorToBundle(
                            adapter_ != null ? (Cursor) adapter_.getItem(index_) : null, false);
                }
            }
        }
        if (args != null)
        {
            int year = args.getInt(AttendanceDatabase.YearService);
            PendingState p = pendingState;
            p.changed = true;
            p.listDate = getDateForOption(option);
            p.totalDate = date;
            p.option = option;
            option = 5;
            date = new DateValue(year, 7, 31);
            // Last spinner position. The filter list built in onCreate ends with the entry whose
            // id is 5.
            int months = monthAdapter.getCount() - 1;
            // If the spinner is not on that entry yet and the summary tab is not showing,
            // selecting it drives the update. Otherwise the selection would not change, so
            // refreshContent is called directly.
            if (monthAdapter.spinner.getSelectedItemPosition() != months
                    && tabsAdapter.getCurrentTab() != 2)
                monthAdapter.selectPosition(months, false);
            else {
                refreshContent();
            }
        }
    }

    @Override
    public final void onPeriodSelected(MarkupWriter markup) {
        // The summary passes the tapped period as the markup target. The editor opens only when
        // loadReportsForPeriod returns a bundle.
        DateValue date = (DateValue) markup.target;
        Bundle bundle = SecretaryUtils.loadReportsForPeriod(personId, date, this);

        if (bundle != null) {
            Intent intent = new Intent(this, ServiceDetailSave.class);
            intent.putExtras(bundle);

            startActivityForResult(intent, 2);
        }
    }

    @Override
    public final void onItemSelected(Cursor cursor, View view)
    {
        // The row bundle is also kept in contextBundle, the same field the context-menu actions
        // use.
        Bundle bundle = AppUtils.cursorToBundle(cursor, false);
        contextBundle = bundle;

        Intent intent = new Intent(this, ServiceDetailSave.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Uses its own AttendanceDatabase, opened with `true` and closed in finally, rather than the
     * one from getDatabase. It looks up the long-pressed report by the adapter row id. On any
     * exception the error is handled, bundle stays null, no items are added, and contextBundle is
     * cleared.
     */
    @Override
    public final void onCreateItemMenu(ContextMenu menu, ContextMenu.ContextMenuInfo
            menuInfo) {
        Bundle bundle = null;
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        long id = info.id;
        AttendanceDatabase database__ =
                new AttendanceDatabase(this, true);
        Cursor cursor_ = null;
        try {
            database__.openDatabase();
            String[] _projection = AttendanceDatabase.reportProjection("reports").toStringArray();
            String _selection = "_id".concat("=?");
            String[] _selectionArgs = new String[] {String.valueOf(id)};
            cursor_ = database__.queryTable("reports",
                    _projection, _selection,
                    _selectionArgs, null, null);
            bundle = AppUtils.cursorToBundle(cursor_, false);
        }
        catch (Exception e) {
            ErrorHandler.handleException(e, this);
        }
        finally {
            if (cursor_ != null)
                cursor_.close();
            database__.flushAndClose();
        }
        if (bundle != null) {
            // The header shows the report's month and year. Items 11 (edit) and 12 (delete) take
            // the lower-cased entity name as their format argument.
            menu.setHeaderTitle(StringUtils.getMonthYear(bundle.getInt("Month"),
                    bundle.getInt("Year"), this).toString());
            String name =
                    getString(2131755362).toLowerCase();

            menu.add(0, 11, 0, getString(2131755295, name));
            menu.add(0, 12, 0, getString(2131755293, name));
        }
        contextBundle = bundle;
    }

    /**
     * On the details tab this opens PublisherSaveActivity with the stored record (request 1). On
     * the other tabs it opens ServiceDetailSave for a new report in a service year (request 2).
     */
    public final void openEditor() {
        if (tabsAdapter.getCurrentTab() != 0) {
            int year;
            // Option 5 uses the year of `date`. The month-offset filters have no fixed date, so
            // the year is taken from today instead.
            if (option != -36
                    && option != -24
                    && option != -12
                    && option != -6) {
                year = date.getServiceYear();
            }
            else {
                // Until the 20th the previous month is still being reported
                DateValue today = StringUtils.getCurrentDate();
                // Example: on day 15 the date steps back one month before the service year is
                // computed, so a report for the previous month lands in that month's service year.
                // From day 21 the current month is used.
                if (today.day <= 20)
                    today.addMonths(-1);
                year = today.getServiceYear();
            }
            long idPublisher = personId;
            Intent intent = new Intent(this, ServiceDetailSave.class);
            intent.putExtra("idPublisher", idPublisher);
            intent.putExtra("Year", year);
            startActivityForResult(intent, 2);
        }
        else {
            Bundle bundle = SecretaryUtils.loadRecordBundle(personId, this);
            Intent intent = new Intent(this, PublisherSaveActivity.class);
            intent.putExtras(bundle);
            // "idGroup" is put again as a separate extra, taken from the same bundle.
            intent.putExtra("idGroup", bundle.getLong("idGroup"));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * ActionBarRefresh is honoured before the RESULT_OK check, so a child can request it even when
     * cancelled. Request codes: 0 re-reads the person and details; 1 does that and also reloads
     * the report list and summary; 2 marks service data changed and reloads details, list and
     * summary; 3 deletes the report in contextBundle.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        Bundle bundle = null;
        if (resultData != null) {
            bundle = resultData.getExtras();
            if (bundle != null &&
                    bundle.getBoolean("ActionBarRefresh", false)) {
                actionBarRefresh = true;

                returnResult();
            }
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0: {
                // restoreFromBundle ignores a null bundle, so a result without extras leaves the
                // fields as they were.
                restoreFromBundle(bundle);
                BaseDetailFragment detailFragment = tabsAdapter.detailFragment;
                if (detailFragment != null)
                    detailFragment.updateDetails(bundle);
                updateFavoriteIcon();

                this.resultCode = RESULT_OK;
                returnResult();
                break;
            }
            case 1: {
                restoreFromBundle(bundle);
                // The name may have changed in the editor, so the tab-0 subtitle is rebuilt.
                updateActionBarTitle(tabsAdapter.getCurrentTab());
                BaseDetailFragment detailFragment = tabsAdapter.detailFragment;
                if (detailFragment != null)
                    detailFragment.updateDetails(bundle);
                CursorListFragment listFragment = tabsAdapter.reportFragment;
                if (listFragment != null)
                    listFragment.reloadWithSort(listFragment.getStateBundle());
                BaseFragment summaryFragment = tabsAdapter.summaryFragment;
                // The summary is reloaded only when its view exists. A running loader 0 is
                // destroyed first, then restarted with the fragment's current state bundle and
                // forced to load, so it re-queries instead of returning cached data.
                if (summaryFragment != null && summaryFragment.contentView != null) {
                    Bundle _args = summaryFragment.getStateBundle();
                    BaseFragment callbacks = summaryFragment.loaderCallbacks;
                    if (callbacks != null) {
                        LoaderManager loaders = LoaderManager.getInstance(summaryFragment);
                        if (loaders.hasRunningLoaders())
                            loaders.destroyLoader(0);
                        loaders.restartLoader(0, _args, (LoaderCallbacks) callbacks).forceLoad();
                    }
                }
                updateFavoriteIcon();
                this.resultCode = RESULT_OK;
                returnResult();
                break;
            }
            case 2: {
                BaseDetailFragment detailFragment = tabsAdapter.detailFragment;
                if (detailFragment != null)
                    detailFragment.updateDetails(detailFragment.details);
                // Tells the caller through the result intent that service data changed.
                this.refreshService = true;
                CursorListFragment listFragment = tabsAdapter.reportFragment;
                if (listFragment != null)
                    listFragment.reloadWithSort(listFragment.getStateBundle());
                SummaryFragment summaryFragment = tabsAdapter.summaryFragment;
                if (summaryFragment != null && summaryFragment.contentView != null) {
                    Bundle _args = summaryFragment.getStateBundle();
                    BaseFragment callbacks = summaryFragment.loaderCallbacks;
                    if (callbacks != null) {
                        LoaderManager loaders = LoaderManager.getInstance(summaryFragment);
                        if (loaders.hasRunningLoaders())
                            loaders.destroyLoader(0);
                        loaders.restartLoader(0, _args, (LoaderCallbacks) callbacks).forceLoad();
                    }
                }
                this.resultCode = RESULT_OK;
                returnResult();
                break;
            }
            case 3:
                // Deletion uses contextBundle, so it must still hold the report chosen before the
                // request started.
                deleteReport();
                break;
        }
    }

    /**
     * Both items rely on contextBundle from the menu just built. Item 12 only asks for
     * confirmation; PublisherDetailDialogListener with mode 1 handles the answer.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        Bundle args;
        switch (item.getItemId())
        {
            case 11:
                args = contextBundle;
                Intent intent = new Intent(this, ServiceDetailSave.class);
                intent.putExtras(args);
                startActivityForResult(intent, 2);

                return true;
            case 12:
                args = contextBundle;
                // These keys come from the context-menu query; a null contextBundle here would
                // throw.
                int year = args.getInt("Year" + "");
                int month = args.getInt("Month" + "");
                int day = args.getInt("Day" + "");
                if (day == 0)
                    ;
                // The confirmation text is the report's month and year.
                String dialogMessage = "" + StringUtils.getMonthYear(month, year, this).toString();

                PublisherDetailDialogListener listener =
                        new PublisherDetailDialogListener(this, 1);
                AppUtils.showMessageDialog(this, dialogMessage,
                        getString(2131755229), listener);
                return true;
        }
        // Any other item id goes to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Restoring from saved state takes priority over intent extras, so edits made before
        // recreation are kept.
        super.onCreate(savedInstanceState);
        AppUtils.setupToolbarActivity(this,
                2131492910, getString(2131755710), true);
        Bundle extras = getIntent().getExtras();
        if (savedInstanceState != null) {
            actionBarRefresh = savedInstanceState
                    .getBoolean("ActionBarRefresh", false);
            refreshService = savedInstanceState
                    .getBoolean("RefreshService", false);
            lastMenuId = savedInstanceState.getInt("lastIdMenu");
            this.resultCode = savedInstanceState
                    .getInt("ResultOk");
            restoreFromBundle(savedInstanceState);
            // `date` was saved under the "Year" prefix by onSaveInstanceState.
            date = new DateValue("Year", savedInstanceState);

            PendingState p = pendingState;
            p.changed = savedInstanceState.getBoolean("lastChanged", false);
            p.option = savedInstanceState.getInt("lastOptionList");
            p.listDate = new DateValue("lastDateList", savedInstanceState);
            p.totalDate = new DateValue("lastDateTotal", savedInstanceState);
        }
        else {
            // On a fresh start the intent extras must exist, since containsKey is called on them.
            // Without a "Year" key the period starts at today's date.
            restoreFromBundle(extras);
            if (extras.containsKey("Year"))
                date = new DateValue(extras);
            else date = StringUtils.getCurrentDate();
        }

        // Read only here; a change of this preference shows up only when the activity is created
        // again.
        s21Enabled = ExportPreference.GetS21Enabled(this);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(
                new ActionClickListener(9, this));

        // Five spinner entries in order: the -6, -12, -24 and -36 month-offset filters, then the
        // entry with id 5. These ids are the same codes getPeriodTitle, getDateForOption and
        // refreshContent test.
        ArrayList<PublisherFilter> filters = new ArrayList<PublisherFilter>();
        String title = getString(2131755602);
        PublisherFilter filter = new PublisherFilter(title, title, -6L);
        filters.add(filter);
        title = getString(2131755603);
        filter = new PublisherFilter(title, title, -12L);
        filters.add(filter);
        title = getString(2131755604);
        filter = new PublisherFilter(title, title, -24L);
        filters.add(filter);
        title = getString(2131755605);
        filter = new PublisherFilter(title, title, -36L);
        filters.add(filter);
        title = getString(2131755337);
        filter = new PublisherFilter(5L, title, true);
        filters.add(filter);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Three tabs at indexes 0, 1 and 2. Code elsewhere reaches them as detailFragment,
        // reportFragment and summaryFragment.
        tabsAdapter = new PublisherTabsAdapter(this, pager, extras);

        tabsAdapter.addTab(2131755100, 0);
        tabsAdapter.addTab(2131755646, 1);
        tabsAdapter.addTab(2131755750, 2);

        PublisherTabsAdapter adapter = tabsAdapter;
        ActionBar actBar = getSupportActionBar();
        monthAdapter = new MonthSpinnerAdapter(this, actBar, adapter, -24L, "publisher");

        String headerText = getString(2131755514);

        PagerAdapterBase tabRefs = monthAdapter.pagerAdapter;
        ReportItem reportTab;
        int position;
        // The initial spinner item is taken from the position of tab 1 when the pager adapter has
        // it; otherwise position 0 is used.
        if (tabRefs != null && (reportTab = tabRefs.getTab(1)) != null)
            position = reportTab.position;
        else position = 0;
        monthAdapter.setItems(filters, monthAdapter.getItemIdAt(position));

        monthAdapter.selectCurrent = false;
        monthAdapter.title = headerText;
        monthAdapter.showHeader = true;
        monthAdapter.notifyDataSetChanged();

        // The starting option is the id of spinner item 1, with 0 replaced by -24. A saved
        // "OptionList" then overrides it.
        option = (int) monthAdapter.getItemIdAt(1);
        if (option == 0)
            option = -24;
        if (savedInstanceState != null)
            option = savedInstanceState.getInt("OptionList", option);
        updateActionBarTitle(1);

        monthAdapter.listener = new ActionRunnable(20, this);
        // The list tab gets the date derived from `option`. The summary tab is always given option
        // 5 with `date`.
        tabsAdapter.listDate = getDateForOption(option);
        tabsAdapter.totalDate = date;
        tabsAdapter.listOption = option;
        tabsAdapter.totalOption = 5;

        int tab;
        // With the "LastTab" extra the last tab index is read from default shared preferences,
        // defaulting to 0; otherwise tab 0 is selected. Both calls pass whether the pager has more
        // than one page.
        if (extras.getBoolean("LastTab")) {
            tab = PreferenceManager.getDefaultSharedPreferences(adapter.activity).getInt("LastTab", 0);
            adapter.selectTab(tab, adapter.pageCount > 1);
        }
        else {
            adapter.selectTab(0, adapter.pageCount > 1);
            tab = FIRST_TAB;
        }
        // The period spinner belongs to the report tab only.
        if (tab != 1)
            monthAdapter.setSpinnerVisible(false);

        // Sets a result straight away, so the caller gets the id, name and favorite flag even if
        // the user leaves without changes.
        returnResult();

        adapter.tabListener = new ActionRunnable(18, this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies edit, delete, share, export and send. Previous (3), next (4)
        // and favorite (2) are added always visible. Two submenus, both with id 11, hold items
        // 12/13 and 14/15, which handleMenuAction maps to share and export. Ids 11 and 12 also
        // appear in the context menu, but those come through onContextItemSelected.
        inflater.inflate(2131558403, menu);

        editMenuItem = menu.findItem(R.id.menuEdit);
        deleteMenuItem = menu.findItem(R.id.menuDelete);
        shareMenuItem = menu.findItem(R.id.menuShare);
        exportMenuItem = menu.findItem(R.id.menuExport);
        sendMenuItem = menu.findItem(R.id.menuSend);

        previousMenuItem = menu.add(0, 3, 0, 2131755299);
        previousMenuItem.setIcon(2131230864);
        previousMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        nextMenuItem = menu.add(0, 4, 0, 2131755297);
        nextMenuItem.setIcon(2131230863);
        nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        favoriteMenuItem = menu.add(0, 2, 0, 2131755247);
        favoriteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateFavoriteIcon();

        SubMenu submenu;
        submenu = menu.addSubMenu(0, 11, 0, 2131755305);
        submenu.add(0, 12, 1, 2131755557);
        submenu.add(0, 13, 2, 2131755502);
        reportsMenuItem = submenu.getItem();
        reportsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        submenu = menu.addSubMenu(0, 11, 0, 2131755296);
        submenu.add(0, 14, 1, 2131755557);
        submenu.add(0, 15, 2, 2131755502);
        summaryMenuItem = submenu.getItem();
        summaryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The menu is rebuilt after creation, so visibility must be synced with whichever tab is
        // already showing.
        updateMenuState(tabsAdapter.getCurrentTab());
        return true;
    }

    @Override
    public final void onDestroy() {
        // Only the lazily opened database is closed here; onCreateItemMenu closes its own.
        if (database != null) {
            database.flushAndClose();
            database = null;
        }
        // The adapter is released before super.onDestroy.
        tabsAdapter.release();

        super.onDestroy();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // On the report and summary tabs, back first undoes a year-header tap that pendingState
        // recorded. It restores the option, spinner selection and dates, clears the flag and
        // consumes the key. A second back press, or one without a pending tap, gets the default
        // behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int tab = tabsAdapter.getCurrentTab();
            if (tab == 1
                    || tab == 2) {
                PendingState p = pendingState;
                if (p.changed) {
                    option = p.option;
                    MonthSpinnerAdapter adapter = monthAdapter;
                    DateValue listDate = getDateForOption(option);
                    p.changed = false;
                    adapter.selectById(p.option);
                    PendingState saved = p.activity.pendingState;
                    DateValue date2 = saved.listDate;
                    listDate.year = date2.year;
                    listDate.month = date2.month;
                    listDate.day = date2.day;
                    DateValue date3 = saved.totalDate;
                    // The fields are copied into the existing `date` object instead of replacing
                    // it, so any holder of that object sees the restored period.
                    date.year = date3.year;
                    date.month = date3.month;
                    date.day = date3.day;
                    refreshContent();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance at every item.
        if (super.onOptionsItemSelected(item))
            return  true;
        int itemId = item.getItemId();
        switch (itemId) {
            case 2:
                // The icon flips at once. resultCode and the result intent change only when
                // setFavorite reports that the write succeeded.
                favorite = !favorite;
                updateFavoriteIcon();
                AttendanceDatabase database_ = getDatabase();
                if (database_.setFavorite(favorite ? 1 : 0, personId))
                {
                    resultCode = RESULT_OK;
                    returnResult();
                }
                return true;
            case 3:
                // Previous and next move one year through shiftDate.
                navigate(-1);
                return true;
            case 4:
                navigate(1);
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.menuEdit:
                openEditor();

                return true;
            case R.id.menuDelete:
                // Deleting the publisher is offered only on the details tab. The dialog listener
                // in mode 0 handles the answer; on other tabs the item is consumed silently.
                if (tabsAdapter.getCurrentTab() == 0)
                {
                    String message = StringUtils.buildMessage(this,
                            2131755185, 2131755711, 2131755712, 2131755229);
                    AppUtils.showMessageDialog(this, fullName, message,
                            new PublisherDetailDialogListener(this, 0));
                }
                return true;
            default:
                // Remembered so onRequestPermissionsResult can rerun the same action with
                // confirmed set to true.
                lastMenuId = itemId;
                return handleMenuAction(false);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When permission is granted for request 8501 or 8502, the pending action runs again. On
        // the summary tab it goes through the report card's saved actionId; otherwise through
        // handleMenuAction with lastMenuId. When it is refused, only request 8502 reruns the
        // action, the same way.
        if (AppUtils.checkPermissionResult(this, requestCode, grantResults)) {
            if (requestCode == 8501 || requestCode == 8502) {
                if (tabsAdapter.getCurrentTab() == 2) {
                    SummaryFragment summaryFragment = tabsAdapter.summaryFragment;
                    if (summaryFragment != null) {
                        CardReportPublisher reportCard1 = summaryFragment.reportCard;
                        reportCard1.handleAction(reportCard1.actionId);
                    }
                }
                else handleMenuAction(true);
            }
        }
        else if (requestCode == 8502) {
            if (tabsAdapter.getCurrentTab() == 2) {
                SummaryFragment summaryFragment = tabsAdapter.summaryFragment;
                if (summaryFragment != null)
                {
                    CardReportPublisher reportCard = summaryFragment.reportCard;
                    reportCard.handleAction(reportCard.actionId);
                }
            }
            else handleMenuAction(true);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys mirror those read in onCreate. Favorite is stored as an int because
        // restoreFromBundle reads it with getInt.
        outState.putInt("ResultOk", this.resultCode);
        outState.putBoolean("ActionBarRefresh", actionBarRefresh);
        outState.putBoolean("RefreshService", refreshService);
        outState.putInt("lastIdMenu", lastMenuId);
        outState.putLong("_id", personId);
        outState.putString("FullName", fullName);
        outState.putInt("Favorite", favorite ? 1 : 0);
        date.save("Year", outState);
        outState.putInt("OptionList", option);
        PendingState p = pendingState;
        outState.putBoolean("lastChanged", p.changed);
        DateValue br = p.listDate;
        // The pending dates are written only when set.
        if (br != null)
            br.save("lastDateList", outState);
        DateValue date = p.totalDate;
        if (date != null)
            date.save("lastDateTotal", outState);
        outState.putInt("lastOptionList", p.option);
    }

    /**
     * Deletes the report whose "_id" is in contextBundle. If deleteById returns false, the method
     * returns with no refresh or result change. A failure while updating the irregular count is
     * handled but does not stop the refresh. Any other failure shows an error and returns.
     */
    public final void deleteReport() {
        try {
            BaseDatabase database = getDatabase();
            long reportId = contextBundle.getLong("_id");

            long publisherId = personId;

            if (!database.deleteById("reports", reportId))
                return;
            Context context = database.context;
            try {
                AttendanceDatabase.updateIrregularCount(database.database, publisherId, true,
                        context);
            } catch (Exception e) {
                ErrorHandler.handleException(e, context);
            }
        }
        catch (Exception e) {
            ErrorHandler.showActivityError(e, this);
            return;
        }
        // After a deletion the list and a visible summary are reloaded, exactly as for request
        // code 2.
        refreshService = true;
        CursorListFragment listFragment = tabsAdapter.reportFragment;
        if (listFragment != null)
            listFragment.reloadWithSort(listFragment.getStateBundle());
        SummaryFragment summaryFragment = tabsAdapter.summaryFragment;
        if (summaryFragment != null && summaryFragment.contentView != null) {
            Bundle _args = summaryFragment.getStateBundle();
            BaseFragment callbacks = summaryFragment.loaderCallbacks;
            if (callbacks != null) {
                LoaderManager loaders = LoaderManager.getInstance(summaryFragment);
                if (loaders.hasRunningLoaders())
                    loaders.destroyLoader(0);
                loaders.restartLoader(0, _args, (LoaderCallbacks) callbacks).forceLoad();
            }
        }
        resultCode = RESULT_OK;
        returnResult();
    }

    // Option 5 is the custom period; the others are month offsets back from today
    public final DateValue getDateForOption(int option) {
        // Returns the `date` object itself for option 5, so callers that change its fields change
        // the activity's period. For a filter, e.g. option -12, shiftMonth gets 12 and the current
        // date.
        if (option == 5)
            return date;
        else return SecretaryUtils.shiftMonth(-option, SecretaryUtils.getCurrentDate());
    }

    /**
     * Maps the remembered item id to an action. menuExport and 14 export, 12 and menuShare share,
     * and menuSend sends, all through shareOrExport. Items 13 and 15 start S21ExportTask on a new
     * thread with the report fragment's publisher, period and option and an empty section list. An
     * unknown id returns false, which onOptionsItemSelected passes on.
     */
    public final boolean handleMenuAction(boolean confirmed) {
        int menuId = lastMenuId;
        ExportType export = ExportType.Export;
        if (menuId == R.id.menuExport) {
            shareOrExport(export, confirmed);
            return true;
        }
        ExportType share = ExportType.Share;
        switch (menuId) {
            case 12:
                shareOrExport(share, confirmed);
                return true;
            case 13: {
                // Nothing starts while the report fragment does not exist; the item is still
                // consumed.
                PublisherReportFragment fragment = tabsAdapter.reportFragment;
                if (fragment != null) {
                    FragmentActivity activity = fragment.getActivity();
                    long publisherId = fragment.publisherId;
                    String publisherName = fragment.fullName;
                    DateValue period = fragment.period;
                    int option_ = fragment.option;
                    String[] sections = new String[0];
                    new Thread(new S21ExportTask(activity, share, publisherId, publisherName,
                            period, option_, sections)).start();
                }
                return true;
            }
            case 14:
                shareOrExport(export, confirmed);
                return true;
            case 15: {
                PublisherReportFragment fragment = tabsAdapter.reportFragment;
                if (fragment != null) {
                    FragmentActivity activity = fragment.getActivity();
                    long publisherId = fragment.publisherId;
                    String publisherName = fragment.fullName;
                    DateValue period = fragment.period;
                    int option_ = fragment.option;
                    String[] sections = new String[0];
                    new Thread(new S21ExportTask(activity, export, publisherId, publisherName,
                            period, option_, sections)).start();
                }
                return true;
            }
            case R.id.menuSend:
                shareOrExport(ExportType.Send, confirmed);
                return true;
            case R.id.menuShare:
                shareOrExport(share, confirmed);
                return true;
            default:
                return false;
        }
    }

    /**
     * The outcome depends on the tab. Tab 0 composes a text of the visible detail fields and
     * shares it. Tab 1 shares the report list, or asks first about the recommended form. Tab 2
     * opens the summary card's share dialog and ignores `action`.
     */
    public final void shareOrExport(ExportType action, boolean confirmed) {
        PublisherTabsAdapter tabRefs = tabsAdapter;
        String name = fullName;
        int tab = tabRefs.getCurrentTab();
        switch (tab) {
            case 0: {
                PersonDetailFragment detail = tabRefs.detailFragment;
                MarkupWriter markup = new MarkupWriter(detail.context);
                markup.appendResource(2131755316);
                // Each name part is a separate line, read from the fragment's details bundle. The
                // other sections come from the text currently shown in the fragment's views.
                markup.addLine(detail.details.getString("FirstName"));
                markup.addLine(detail.details.getString("MiddleName"));
                markup.addLine(detail.details.getString("LastName"));
                markup.appendBulletsWithHeading(2131755653, detail.details.getString("GroupDesc"),
                        detail.servingView.getText().toString());
                markup.appendBulletsWithHeading(2131755567, detail.mobileView.getText().toString(),
                        detail.homeView.getText().toString(), detail.emailView.getText().toString());
                markup.appendBulletsWithHeading(2131755211, detail.birthView.getText().toString(),
                        detail.baptismView.getText().toString(), detail.numberView.getText().toString(),
                        detail.genderView.getText().toString());
                markup.appendBulletsWithHeading(2131755547, detail.emergencyNameView.getText().toString(),
                        detail.emergencyContactView.getText().toString());
                ViewPlace place = detail.placeView;
                TextView[] views = {place.nameText, place.cityText};
                // Address header is written only if at least one line has text
                int i = 0;
                // The loop stops at the first visible, non-empty line. It then writes the header
                // once and every qualifying line, so a hidden or empty name line does not leave a
                // blank entry.
                while (i < 2) {
                    TextView view = views[i];
                    if (view.getVisibility() != View.VISIBLE
                            || StringUtils.isEmpty(view.getText().toString())) {
                        i++;
                        continue;
                    }
                    markup.appendResource(2131755203);
                    for (int i2 = 0; i2 < 2; i2++) {
                        TextView view1 = views[i2];
                        if (view1.getVisibility() == View.VISIBLE
                                && !StringUtils.isEmpty(view1.getText().toString()))
                            markup.addLine(view1.getText().toString());
                    }
                    break;
                }
                MapBounds placeLocation = place.place;
                if (placeLocation != null) {
                    placeLocation.center();
                    // Coordinates rounded to 6 decimals
                    double latitude = place.place.center().latitude;
                    // Example: a latitude of 40.1234567 times 10^6 rounds to 40123457, then
                    // divides back to 40.123457.
                    double pow = Math.pow(10.0, 6);
                    double roundedLatitude = Math.round(latitude * pow);
                    double longitude = place.place.center().longitude;
                    double pow1 = Math.pow(10.0, 6);
                    double roundedLongitude = Math.round(longitude * pow1);
                    // Appends a maps query line with the rounded latitude and longitude.
                    markup.addLine("https://maps.google.com/maps?q=" + roundedLatitude / pow + ","
                            + roundedLongitude / pow1);
                }
                markup.appendBulletsWithHeading(2131755329, detail.details.getString("Notes"));
                markup.shareReport(action, name);
                break;
            }
            case 1: {
                // Confirmed means the form check already happened, on a second pass or after a
                // permission grant. Unconfirmed calls open the recommended-form check and hand the
                // action, name and tabsAdapter to RecommendedFormCallback.
                if (confirmed) {
                    PublisherReportFragment fragment = tabRefs.reportFragment;
                    PublisherReportFragment.shareReports(action, name, fragment.getActivity(),
                            fragment.publisherId, fragment.period, fragment.option);
                }
                else {
                    FormPreferenceBase.CheckDialogRecommendedForm(tabRefs.activity, 2131755502, "formS21",
                            new RecommendedFormCallback(tabRefs, action, name, false));
                }
                break;
            }
            case 2:
                tabRefs.summaryFragment.reportCard.showShareDialog();
                break;
        }
    }

    /**
     * Pushes the current period into tabsAdapter, then reloads only the fragments whose option or
     * period differs. That lets spinner, header, back-key and navigation paths call it freely.
     */
    public final void refreshContent() {
        PublisherTabsAdapter tabRefs = tabsAdapter;

        DateValue d = getDateForOption(option);

        int op = option;
        tabRefs.listDate = d;
        tabRefs.totalDate = date;
        tabRefs.listOption = op;
        tabRefs.totalOption = 5;

        PublisherReportFragment fragment = tabRefs.reportFragment;
        if (fragment != null) {
            // All month-offset options share the list layout of option 10
            if (op == -36
                    || op == -24
                    || op == -12
                    || op == -6)
                op = 10;
            if (fragment.option != op
                    || !fragment.period.isSame(d)) {
                int previous = fragment.option;
                // The fragment's arguments are rebuilt only when the layout group changes.
                // Example: going from 10 to 5 flips (op == 10), so it is rebuilt. Going from -6 to
                // -12 keeps op at 10, so only the period changes and the list is just reloaded.
                boolean recreate = (previous == 1) != (op == 1)
                        || (previous == 10) != (op == 10);
                fragment.period = d.copy();
                fragment.option = op;
                if (recreate) {
                    Bundle arguments = PublisherReportFragment.buildArguments(fragment.listType,
                            op);
                    fragment.applyArguments(arguments);
                }
                fragment.reloadWithSort(fragment.getStateBundle());
            }
        }
        SummaryFragment summaryFragment = tabRefs.summaryFragment;
        // The summary always uses option 5 and `date`, so it reloads only when its period is not
        // the same as `date`.
        if (summaryFragment != null
                && (summaryFragment.option != 5
                || !summaryFragment.period.isSame(date))) {
            summaryFragment.period = date.copy();
            summaryFragment.option = 5;
            Bundle _args = summaryFragment.getStateBundle();
            BaseFragment callbacks = summaryFragment.loaderCallbacks;
            if (callbacks != null) {
                LoaderManager loaders = LoaderManager.getInstance(summaryFragment);
                if (loaders.hasRunningLoaders())
                    loaders.destroyLoader(0);
                loaders.restartLoader(0, _args, (LoaderCallbacks) callbacks).forceLoad();
            }
        }
        // The title is refreshed at the end because the period text may have changed.
        updateActionBarTitle(tabsAdapter.getCurrentTab());
    }

    /**
     * A null bundle is ignored. A missing Favorite key reads as 0, which means not a favorite.
     */
    public final void restoreFromBundle(Bundle bundle)
    {
        if (bundle != null)
        {
            this.personId = bundle.getLong("_id");
            this.fullName = bundle.getString("FullName");
            this.favorite = bundle.getInt("Favorite") == 1;
        }
    }

    /**
     * Adds the years, then compares the service year of the result with today's. Later sets month
     * 8 of that service year. Earlier sets month 7 of the following calendar year. Equal replaces
     * `date` with a new today object, so objects that held the old `date` keep it until
     * refreshContent passes the new one on.
     */
    public final void shiftDate(int years) {
        date.addYears(years);
        DateValue today = StringUtils.getCurrentDate();
        if (date.getServiceYear() > today.getServiceYear()) {
            date.year = date.getServiceYear();
            date.month = 8;
        }
        else if (date.getServiceYear() < today.getServiceYear()) {
            date.year = date.getServiceYear() + 1;
            date.month = 7;
        }
        else date = today;
    }

    /**
     * The four month-offset codes use the same titles as their spinner entries. Any other code,
     * including 5, shows the title of `date`.
     */
    public final String getPeriodTitle(int option_)
    {
        switch (option_)
        {
            case -6:
                return getString(2131755602);
            case -12:
                return getString(2131755603);
            case -24:
                return getString(2131755604);
            case -36:
                return getString(2131755605);
        }
        return date.getTitle();
    }

    public final AttendanceDatabase getDatabase()
    {
        // Opened with `false`, unlike the short-lived instance in onCreateItemMenu. It is reused
        // until onDestroy.
        if (database == null)
        {
            database = new AttendanceDatabase(this, false);
            database.openDatabase();
        }
        return database;
    }

    public final void navigate(int value)
    {
        // On the summary tab the period is always `date`, so the option-5 branch applies whatever
        // the list option is.
        boolean summary = tabsAdapter.getCurrentTab() == 2;
        int option_ = this.option;
        if (summary)
            option_ = 5;
        if (option_ == -36
                || option_ == -24
                || option_ == -12
                || option_ == -6)
        {
            // With a month-offset filter active, the shifted `date` is shown by selecting the last
            // spinner entry instead of calling refreshContent directly here.
            shiftDate(value);
            MonthSpinnerAdapter adapter_ = monthAdapter;
            adapter_.selectPosition(adapter_.getCount() - 1, false);
        }
        else
        {
            shiftDate(value);
            refreshContent();
        }
    }

}
