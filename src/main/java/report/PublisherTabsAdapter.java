package report;

import android.os.Bundle;
import android.preference.PreferenceManager;

import app.database.SelectionListener;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.database.PagerAdapterBase;
import app.model.DateValue;
import app.report.PersonDetailFragment;
import app.report.PublisherReportFragment;
import app.report.SummaryFragment;

import com.service.secretary.PublisherDetailActivity;

/**
 * The three tabs of a publisher's page: 0 details, 1 monthly reports (listDate, listOption),
 * 2 summary (totalDate, totalOption). The tab shown is kept in the default preference "LastTab"
 * and handed to tabListener.
 */
public final class PublisherTabsAdapter extends PagerAdapterBase {

    public final Bundle extras;
    public PersonDetailFragment detailFragment;
    public PublisherReportFragment reportFragment;
    public SummaryFragment summaryFragment;
    public DateValue listDate;
    public DateValue totalDate;
    public int listOption;
    public int totalOption;
    public SelectionListener tabListener;

    public PublisherTabsAdapter(PublisherDetailActivity activity, ViewPager viewPager, Bundle extras) {
        super(activity, viewPager);
        this.extras = extras != null ? extras : new Bundle();
    }

    /** The arguments of the report list and summary pages for a period and option. */
    public Bundle buildArguments(DateValue date, int option) {
        Bundle args = new Bundle();
        args.putLong("idPublisher", extras.getLong("_id"));
        args.putString("FullName", extras.getString("FullName"));
        date.saveTo(args);
        args.putInt("Option", option);
        return args;
    }

    @Override
    public Fragment getItem(int pageId) {
        switch (pageId) {
            case 0: {
                PersonDetailFragment fragment = new PersonDetailFragment();
                fragment.setArguments(new Bundle(extras));
                detailFragment = fragment;
                return fragment;
            }
            case 1: {
                PublisherReportFragment fragment = new PublisherReportFragment();
                int option = listOption;
                // all month-offset options share the list of option 10
                if (option == -36 || option == -24 || option == -12 || option == -6) {
                    option = 10;
                }
                // a report list reads no arguments, only its saved state: its fields are set here
                fragment.readExtras(buildArguments(listDate, option));
                reportFragment = fragment;
                return fragment;
            }
            default: {
                SummaryFragment fragment = new SummaryFragment();
                fragment.setArguments(buildArguments(totalDate, totalOption));
                summaryFragment = fragment;
                return fragment;
            }
        }
    }

    @Override
    public void setPrimaryItem(int pageId, Fragment fragment) {
        if (pageId == 0) {
            detailFragment = (PersonDetailFragment) fragment;
        } else if (pageId == 1) {
            reportFragment = (PublisherReportFragment) fragment;
        } else {
            summaryFragment = (SummaryFragment) fragment;
        }
    }

    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    public void selectTab(int tab, boolean smoothScroll) {
        viewPager.setCurrentItem(tab, smoothScroll);
    }

    @Override
    public void onPageSelected(int position) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("LastTab", position).apply();
        if (tabListener != null) {
            tabListener.onSelected(position, position, true);
        }
    }

    /** Drops the pages and stops listening, when the activity goes. */
    public void release() {
        viewPager.removeOnPageChangeListener(this);
        tabListener = null;
        detailFragment = null;
        reportFragment = null;
        summaryFragment = null;
    }
}
