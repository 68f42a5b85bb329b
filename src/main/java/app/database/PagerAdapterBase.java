/*
 * Keeps every page in pages in the order added, each with an enabled flag. A pager position maps
 * to the n-th enabled page, so hiding a page shifts the positions after it. Fragments are found or
 * created under a tag built from the pager's view id and the page id. They are added, attached and
 * detached within one FragmentTransaction, which instantiateItem or destroyItem opens and
 * finishUpdate commits. Only the primary fragment has its options menu visible, and saveState
 * keeps nothing.
 */
package app.database;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.listener.BaseActivity;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

/**
 * Pager of fragment pages, each page known by its id (a ReportItem in pages); pages can be hidden,
 * and the positions count only the shown ones. Subclasses make the fragment of a page id in
 * getItem and learn which page is on screen in setPrimaryItem.
 */
public abstract class PagerAdapterBase extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public final FragmentActivity activity;
    public final FragmentManager fragmentManager;
    public final ViewPager viewPager;
    public final ArrayList<ReportItem> pages = new ArrayList<>();
    public ActionBar actionBar;
    /** Arguments that the pages are built from. */
    public android.os.Bundle state;
    /** Number of pages shown. */
    public int pageCount;
    /** Set when every page must be rebuilt at the next data change. */
    public boolean rebindPending;
    /**
     * Opened on first use by instantiateItem or destroyItem; finishUpdate commits it and then
     * clears it.
     */
    private FragmentTransaction transaction;
    /**
     * The fragment whose menu is shown; it is cleared when that fragment is detached.
     */
    private Fragment primary;

    public PagerAdapterBase(FragmentActivity activity, ViewPager viewPager) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.viewPager = viewPager;
        if (activity instanceof BaseActivity) {
            actionBar = ((BaseActivity) activity).getSupportActionBar();
        }
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /** The fragment of the page with this id. */
    public abstract Fragment getItem(int pageId);

    /** Told which page is now on screen. */
    public void setPrimaryItem(int pageId, Fragment fragment) {
    }

    public void addTab(int titleRes, int pageId) {
        // pageCount is raised for every new page, counting it as shown.
        pages.add(new ReportItem(pageId, activity.getString(titleRes), pages.size()));
        pageCount++;
        notifyDataSetChanged();
    }

    /** The page with this id, or null. */
    public ReportItem getTab(int pageId) {
        for (ReportItem page : pages) {
            if (page.id == pageId) {
                return page;
            }
        }
        return null;
    }

    /** The shown page at this position, or null. */
    public ReportItem findItem(int position) {
        // With pages A, B (hidden) and C, position 1 is C, because index counts only enabled
        // pages.
        int index = 0;
        for (ReportItem page : pages) {
            if (page.enabled) {
                if (index == position) {
                    return page;
                }
                index++;
            }
        }
        return null;
    }

    public void setTitle(int pageId, String title) {
        ReportItem page = getTab(pageId);
        if (page != null) {
            page.title = title;
            notifyDataSetChanged();
        }
    }

    public void setTabEnabled(int pageId, boolean enabled) {
        ReportItem page = getTab(pageId);
        if (page != null && page.enabled != enabled) {
            page.enabled = enabled;
            // The check above makes this run only when the flag really flips, so pageCount keeps
            // matching the number of enabled pages.
            pageCount += enabled ? 1 : -1;
            // Hiding or showing a page moves positions, so every page is marked to be rebuilt;
            // notifyDataSetChanged clears the mark once the pager has asked getItemPosition.
            rebindPending = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ReportItem page = findItem(position);
        return page != null ? page.title : null;
    }

    private String tagFor(int pageId) {
        // Built from the page id rather than the position, so a page keeps its fragment when other
        // pages are hidden or shown.
        return "android:switcher:" + viewPager.getId() + ":" + pageId;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // findItem gives null for a position past the shown pages, so the pager's positions must
        // stay below getCount.
        int pageId = findItem(position).id;
        Fragment fragment = fragmentManager.findFragmentByTag(tagFor(pageId));
        if (fragment != null) {
            // An existing fragment is attached again rather than created anew, which keeps its
            // state.
            transaction.attach(fragment);
        } else {
            fragment = getItem(pageId);
            transaction.add(container.getId(), fragment, tagFor(pageId));
        }
        // New or reattached fragments keep their menu hidden until setPrimaryItem picks them.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
        // Clearing primary makes the next page passed to setPrimaryItem count as new, so its menu
        // is turned on.
        if (object == primary) {
            primary = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            primary = fragment;
        }
        ReportItem page = findItem(position);
        if (page != null) {
            setPrimaryItem(page.id, fragment);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committed at once, so the fragments' views exist when the pager calls
            // isViewFromObject. Clearing the field lets the next update open a fresh transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate each page, which is needed after
        // pages are hidden or shown.
        if (rebindPending) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Cleared only after the super call, because the pager calls getItemPosition during that
        // call.
        rebindPending = false;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
