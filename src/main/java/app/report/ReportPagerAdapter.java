package app.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.DateValue;
import app.database.PagerAdapterBase;

import com.service.secretary.PublisherListActivity;
import com.service.secretary.R;

/**
 * Pager whose page 1 is the main list and page 2 the detail list; any other position gets an empty
 * Fragment. The public fields are the filter and sort state copied into each list when it is
 * built.
 */
public final class ReportPagerAdapter extends PagerAdapterBase {
    public boolean groupBy;
    public int filterId;
    public DateValue date;
    public boolean multiSelection;
    public int listMode;
    public long groupId;
    public String sortOrder;
    public String sortColumn;
    public int option;
    public PersonListFragment listFragment;
    public PersonListFragment detailFragment = null;
    public boolean pendingForceRefresh;
    public boolean pendingClearCache;

    public ReportPagerAdapter(PublisherListActivity publisherListActivity, ViewPager viewPager, Bundle bundle) {
        super(publisherListActivity, viewPager);
        this.listFragment = null;
        this.pendingForceRefresh = false;
        this.pendingClearCache = false;
        this.state = bundle;
        // Page 0 stands before the list, page 1 is the list; the activity enables page 0 and
        // titles page 1.
        addTab(R.string.page_back, 0);
        addTab(R.string.page_list, 1);
    }

    // Comma-separated ids of the checked rows, or null when the list is not shown yet.
    public static String getCheckedIds(ReportPagerAdapter adapter) {
        PersonListFragment personListFragment = adapter.listFragment;
        if (personListFragment == null) {
            return null;
        }
        String str = "";
        for (long j : personListFragment.listView.getCheckedItemIds()) {
            str = str + "," + j;
        }
        // Each id is written with a leading comma, so the first character is dropped: ids 4 and 9
        // give "4,9". With no checked rows the result is "", not null.
        return !str.isEmpty() ? str.substring(1) : str;
    }

    @Override // app.database.PagerAdapterBase
    public final Fragment getItem(int pageId) {
        // Settings are copied only when the fragment is built. Later changes to these fields reach
        // it only through pendingForceRefresh in setPrimaryItem.
        if (pageId != 1 && pageId != 2) {
            return new Fragment();
        }
        PersonListFragment personListFragment = new PersonListFragment();
        if (pageId == 1) {
            this.listFragment = personListFragment;
        } else {
            this.detailFragment = personListFragment;
        }
        personListFragment.sortOrder = this.sortOrder;
        personListFragment.indexKey = this.sortColumn;
        personListFragment.groupId = this.groupId;
        personListFragment.item = this.option;
        personListFragment.groupBy = this.groupBy;
        // date must be set before the pager asks for pages 1 or 2, or copy() throws.
        personListFragment.date = this.date.copy();
        personListFragment.filter = this.filterId;
        personListFragment.multiSelection = this.multiSelection;
        personListFragment.listMode = this.listMode;
        return personListFragment;
    }

    @Override // app.database.PagerAdapterBase
    public final void setPrimaryItem(int pageId, Fragment obj) {
        // The references are taken again from the page being shown, so the flags below act on the
        // fragment actually displayed. The casts rely on getItem returning a PersonListFragment
        // for pages 1 and 2.
        if (pageId != 1 && pageId != 2) {
            return;
        }
        PersonListFragment personListFragment = (PersonListFragment) obj;
        if (pageId == 1) {
            this.listFragment = personListFragment;
        } else {
            this.detailFragment = personListFragment;
        }
        // pendingForceRefresh and pendingClearCache are one-shot. Whichever of pages 1 or 2 becomes primary
        // first consumes them, and the other page never sees them.
        if (this.pendingForceRefresh) {
            personListFragment.setSearch(this.sortOrder, this.sortColumn, this.groupId, this.option, this.groupBy, this.date, this.filterId);
            this.pendingForceRefresh = false;
        }
        if (this.pendingClearCache) {
            // Runs after setSearch, so the cache is cleared once the new search is in place.
            personListFragment.clearCache();
            this.pendingClearCache = false;
        }
    }
}
