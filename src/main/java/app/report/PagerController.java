package app.report;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.model.DateValue;

import com.service.secretary.MainActivity;
import com.service.secretary.R;

/**
 * The pager of the main screen: the congregation summary (page 0) and the congregation detail
 * (page 1) for the report month and group. A page not made yet is marked pending and gets the
 * month and group when it is made.
 */
public final class PagerController extends FragmentPagerAdapter {
    public final MainActivity activity;
    public DateValue reportDate;
    public long entityId;
    public CongregationSummaryFragment summaryFragment;
    public CongregationDetailFragment detailFragment;
    public boolean summaryPending;
    public boolean detailPending;

    public PagerController(MainActivity activity, FragmentManager manager, DateValue reportDate, long entityId) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.reportDate = reportDate;
        this.entityId = entityId;
    }

    /** The arguments of a page: the report month and the group. */
    public Bundle buildArguments() {
        Bundle args = new Bundle();
        reportDate.saveToBundle(args);
        args.putLong("idGroup", entityId);
        return args;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new CongregationSummaryFragment() : new CongregationDetailFragment();
        fragment.setArguments(buildArguments());
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            summaryFragment = (CongregationSummaryFragment) item;
            summaryPending = false;
        } else {
            detailFragment = (CongregationDetailFragment) item;
            detailPending = false;
        }
        return item;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.main_tab_summary : R.string.main_tab_congregation);
    }
}
