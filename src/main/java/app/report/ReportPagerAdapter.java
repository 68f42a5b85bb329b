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
    public final Fragment getItem(int i) {
        // Settings are copied only when the fragment is built. Later changes to these fields reach
        // it only through pendingForceRefresh in setPrimaryItem.
        if (i == 1) {
            PersonListFragment personListFragment = new PersonListFragment();
            this.listFragment = personListFragment;
            String str = this.sortOrder;
            String str2 = this.sortColumn;
            long j = this.groupId;
            int i2 = this.option;
            boolean z = this.groupBy;
            DateValue dateValue = this.date;
            // date must be set before the pager asks for pages 1 or 2, or copy() throws.
            DateValue k = dateValue.copy();
            int i3 = this.filterId;
            boolean z2 = this.multiSelection;
            int i4 = this.listMode;
            personListFragment.sortOrder = str;
            personListFragment.indexKey = str2;
            personListFragment.groupId = j;
            personListFragment.item = i2;
            personListFragment.groupBy = z;
            personListFragment.date = k;
            personListFragment.filter = i3;
            personListFragment.multiSelection = z2;
            personListFragment.listMode = i4;
            return this.listFragment;
        }
        if (i != 2) {
            return new Fragment();
        }
        PersonListFragment personListFragment2 = new PersonListFragment();
        this.detailFragment = personListFragment2;
        String str3 = this.sortOrder;
        String str4 = this.sortColumn;
        long j2 = this.groupId;
        int i5 = this.option;
        boolean z3 = this.groupBy;
        DateValue dateValue2 = this.date;
        DateValue k2 = dateValue2.copy();
        int i6 = this.filterId;
        boolean z4 = this.multiSelection;
        int i7 = this.listMode;
        personListFragment2.sortOrder = str3;
        personListFragment2.indexKey = str4;
        personListFragment2.groupId = j2;
        personListFragment2.item = i5;
        personListFragment2.groupBy = z3;
        personListFragment2.date = k2;
        personListFragment2.filter = i6;
        personListFragment2.multiSelection = z4;
        personListFragment2.listMode = i7;
        return this.detailFragment;
    }

    @Override // app.database.PagerAdapterBase
    public final void setPrimaryItem(int i, Fragment obj) {
        // The references are taken again from the page being shown, so the flags below act on the
        // fragment actually displayed. The casts rely on getItem returning a PersonListFragment
        // for pages 1 and 2.
        if (i == 1) {
            PersonListFragment personListFragment = (PersonListFragment) obj;
            this.listFragment = personListFragment;
            // pendingForceRefresh and pendingClearCache are one-shot. Whichever of pages 1 or 2 becomes primary
            // first consumes them, and the other page never sees them.
            if (this.pendingForceRefresh) {
                personListFragment.setSearch(this.sortOrder, this.sortColumn, this.groupId, this.option, this.groupBy, this.date, this.filterId);
                this.pendingForceRefresh = false;
            }
            if (this.pendingClearCache) {
                // Runs after setSearch, so the cache is cleared once the new search is in place.
                this.listFragment.clearCache();
                this.pendingClearCache = false;
            }
        } else if (i == 2) {
            PersonListFragment personListFragment2 = (PersonListFragment) obj;
            this.detailFragment = personListFragment2;
            if (this.pendingForceRefresh) {
                personListFragment2.setSearch(this.sortOrder, this.sortColumn, this.groupId, this.option, this.groupBy, this.date, this.filterId);
                this.pendingForceRefresh = false;
            }
            if (this.pendingClearCache) {
                this.detailFragment.clearCache();
                this.pendingClearCache = false;
            }
        }
    }
}
