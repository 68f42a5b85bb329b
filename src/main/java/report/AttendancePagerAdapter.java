package report;

import android.os.Bundle;

import app.database.SelectionListener;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.service.secretary.AttendanceListActivity;

import app.database.AttendanceFilter;
import app.database.PagerAdapterBase;
import app.model.DateValue;
import app.report.AttendanceGraphFragment;
import app.report.GroupReportFragment;

/**
 * The two tabs of the attendance list: 0 the month's attendance card with its chart, 1 the
 * attendance report table. Both show the group, the date and the view (filter id) held here.
 */
public final class AttendancePagerAdapter extends PagerAdapterBase {
	public final AttendanceListActivity listActivity;
	public AttendanceFilter group;
	/** The filter id of the view: 1 one month, 5 a service year. */
	public long selected;
	public boolean sortAscending;
	public DateValue currentDate;
	public DateValue initialDate;
	/** Told when another tab is shown. */
	public SelectionListener changeListener;
	public AttendanceGraphFragment cardFragment;
	public GroupReportFragment reportFragment;

	public AttendancePagerAdapter(AttendanceListActivity activity, ViewPager viewPager, AttendanceFilter group) {
		super(activity, viewPager);
		this.listActivity = activity;
		this.group = group;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		if (changeListener != null)
			changeListener.onSelected(position, position, true);
	}

	/** The arguments of the attendance card tab: group, date and view. */
	private Bundle arguments() {
		Bundle args = new Bundle();
		args.putInt("idGroup", group.id);
		args.putString("Name", group.name);
		args.putString("GroupDesc", group.name);
		DateValue date = listActivity.dateFor(selected);
		date.saveToBundle(args);
		args.putInt("Option", (int) selected);
		return args;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			cardFragment = new AttendanceGraphFragment();
			cardFragment.setArguments(arguments());
			return cardFragment;
		}
		// the list fragment reads its state only when it is restored, so it gets its fields here
		reportFragment = new GroupReportFragment();
		reportFragment.group = group;
		reportFragment.options = listActivity.dateFor(selected).copy();
		reportFragment.option = (int) selected;
		reportFragment.orderAsc = sortAscending;
		return reportFragment;
	}

	@Override
	public void setPrimaryItem(int position, Fragment fragment) {
		if (position == 0)
			cardFragment = (AttendanceGraphFragment) fragment;
		else
			reportFragment = (GroupReportFragment) fragment;
	}

	/** 0 shows the sort menu (report table), 1 hides it (attendance card). */
	public int getSortMode() {
		return viewPager.getCurrentItem() == 1 ? 0 : 1;
	}

	/** Reloads both tabs with the group, date and view held here. */
	public void refreshAll() {
		if (cardFragment != null && cardFragment.isAdded()) {
			cardFragment.groupInfo = group;
			cardFragment.restartLoader(cardFragment.getStateBundle());
		}
		if (reportFragment != null && reportFragment.isAdded()) {
			reportFragment.group = group;
			reportFragment.reloadWithSort(reportFragment.getStateBundle());
		}
	}

	/** Forgets the tabs when the screen goes away. */
	public void releaseFragments() {
		cardFragment = null;
		reportFragment = null;
	}
}
