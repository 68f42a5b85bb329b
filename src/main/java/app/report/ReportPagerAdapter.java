package app.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.DateValue;
import app.database.PagerAdapterBase;

import com.service.secretary.PublisherListActivity;

/**
 * Pager whose page 1 is the main list and page 2 the detail list; any other position gets an empty
 * Fragment. The public fields are the filter and sort state copied into each list when it is
 * built.
 */
public final class ReportPagerAdapter extends PagerAdapterBase {
    public boolean sortAscending;
    public int sortMode;
    public DateValue reportConfig;
    public boolean summaryMode;
    public int listMode;
    public long groupId;
    public String filterName;
    public String filterValue;
    public int filterMode;
    public PersonListFragment listFragment;
    public PersonListFragment detailFragment = null;
    public boolean needsLoad;
    public boolean needsRefresh;

    public ReportPagerAdapter(PublisherListActivity publisherListActivity, ViewPager viewPager, Bundle bundle) {
        super(publisherListActivity, viewPager);
        this.listFragment = null;
        this.needsLoad = false;
        this.needsRefresh = false;
        this.state = bundle;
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
        // it only through needsLoad in setPrimaryItem.
        if (i == 1) {
            PersonListFragment personListFragment = new PersonListFragment();
            this.listFragment = personListFragment;
            String str = this.filterName;
            String str2 = this.filterValue;
            long j = this.groupId;
            int i2 = this.filterMode;
            boolean z = this.sortAscending;
            DateValue dateValue = this.reportConfig;
            // reportConfig must be set before the pager asks for pages 1 or 2, or toKey() throws.
            int k = dateValue.toKey();
            int i3 = this.sortMode;
            boolean z2 = this.summaryMode;
            int i4 = this.listMode;
            personListFragment.filterName = str;
            personListFragment.filterValue = str2;
            personListFragment.groupId = j;
            personListFragment.filterMode = i2;
            personListFragment.sortAscending = z;
            personListFragment.dateKey = k;
            personListFragment.sortMode = i3;
            personListFragment.summaryMode = z2;
            personListFragment.listMode = i4;
            return this.listFragment;
        }
        if (i != 2) {
            return new Fragment();
        }
        PersonListFragment personListFragment2 = new PersonListFragment();
        this.detailFragment = personListFragment2;
        String str3 = this.filterName;
        String str4 = this.filterValue;
        long j2 = this.groupId;
        int i5 = this.filterMode;
        boolean z3 = this.sortAscending;
        DateValue dateValue2 = this.reportConfig;
        int k2 = dateValue2.toKey();
        int i6 = this.sortMode;
        boolean z4 = this.summaryMode;
        int i7 = this.listMode;
        personListFragment2.filterName = str3;
        personListFragment2.filterValue = str4;
        personListFragment2.groupId = j2;
        personListFragment2.filterMode = i5;
        personListFragment2.sortAscending = z3;
        personListFragment2.dateKey = k2;
        personListFragment2.sortMode = i6;
        personListFragment2.summaryMode = z4;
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
            // needsLoad and needsRefresh are one-shot. Whichever of pages 1 or 2 becomes primary
            // first consumes them, and the other page never sees them.
            if (this.needsLoad) {
                personListFragment.setSearch(this.filterName, this.filterValue, this.groupId, this.filterMode, this.sortAscending, this.reportConfig, this.sortMode);
                this.needsLoad = false;
            }
            if (this.needsRefresh) {
                // Runs after setSearch, so the cache is cleared once the new search is in place.
                this.listFragment.clearCache();
                this.needsRefresh = false;
            }
        } else if (i == 2) {
            PersonListFragment personListFragment2 = (PersonListFragment) obj;
            this.detailFragment = personListFragment2;
            if (this.needsLoad) {
                personListFragment2.setSearch(this.filterName, this.filterValue, this.groupId, this.filterMode, this.sortAscending, this.reportConfig, this.sortMode);
                this.needsLoad = false;
            }
            if (this.needsRefresh) {
                this.detailFragment.clearCache();
                this.needsRefresh = false;
            }
        }
    }
}
