/*
 * Wraps a Spinner it creates itself, and places it as the action bar's custom view when an action
 * bar is given or found on a BaseActivity. The list it shows is the items field, not the
 * ArrayAdapter's own storage, so getCount, getItem and getItemId all read items. Each reported
 * selection is first written to preferences under "IdSelected" plus the current pager tab, then
 * passed to listener. selectingByCode lets the listener tell the user's picks apart from those
 * made by selectById, setItems or selectPosition.
 */
package app.database;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.listener.BaseActivity;
import app.model.PublisherFilter;

import java.util.List;

/**
 * The period (or group) spinner in the action bar of a list screen. Its items are PublisherFilter
 * entries; the closed spinner shows title over the subtitle (or the item's label). The id chosen
 * on each pager tab is kept in the preferences file prefName, and every selection is handed to
 * listener.
 */
public final class MonthSpinnerAdapter extends ArrayAdapter<Object> implements AdapterView.OnItemSelectedListener {

    public final Activity activity;
    public final String prefName;
    public final long defaultId;
    public final Spinner spinner;
    public ActionBar actionBar;
    public PagerAdapterBase pagerAdapter;
    public SelectionListener listener;
    /**
     * Must hold PublisherFilter entries, because getItemId and valueAt cast each one.
     */
    public List items;
    public String title;
    public String subTitle;
    public boolean titleChanged;
    /**
     * When this is set, or when title is set, the closed spinner shows title on the first line and
     * the item label below it.
     */
    public boolean showHeader;
    public boolean selectCurrent = true;
    public boolean showAll = true;
    /**
     * Applied to the spinner on every notifyDataSetChanged.
     */
    public boolean enabled = true;
    /**
     * While this is set, selections are neither saved nor reported.
     */
    public boolean loading;
    public boolean useCustomValue;
    public String customValue;
    /** Set when the code changes the selection, until the spinner reports that change. */
    private boolean selectingByCode;

    public MonthSpinnerAdapter(Activity activity, ActionBar actionBar, PagerAdapterBase pagerAdapter,
                               long defaultId, String prefName) {
        super(activity, android.R.layout.simple_spinner_item);
        this.activity = activity;
        this.actionBar = actionBar;
        this.pagerAdapter = pagerAdapter;
        this.defaultId = defaultId;
        this.prefName = prefName;
        // With no action bar passed in, one is taken from a BaseActivity; without either, the
        // spinner is not attached anywhere here.
        if (actionBar == null && activity instanceof BaseActivity) {
            this.actionBar = ((BaseActivity) activity).getSupportActionBar();
        }
        // The themed context gives the spinner the action bar's style.
        spinner = new Spinner(this.actionBar != null ? this.actionBar.getThemedContext() : activity);
        spinner.setAdapter(this);
        spinner.setOnItemSelectedListener(this);
        if (this.actionBar != null) {
            this.actionBar.setCustomView(spinner);
            this.actionBar.setDisplayShowCustomEnabled(true);
            // The bar's own title is hidden because the spinner shows title and subtitle in its
            // place.
            this.actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public MonthSpinnerAdapter(Activity activity, String prefName) {
        this(activity, null, null, 0L, prefName);
    }

    private SharedPreferences prefs() {
        // Mode 0 is the private mode, so the file is readable only by this app.
        return activity.getSharedPreferences(prefName, 0);
    }

    private int currentTab() {
        // Without a pager, every choice is kept under tab 0.
        return pagerAdapter != null ? pagerAdapter.viewPager.getCurrentItem() : 0;
    }

    /** The id last chosen on the pager tab at this position, defaultId when none was. */
    public long getItemIdAt(int tab) {
        // The key is "IdSelected" plus the tab position, e.g. "IdSelected2" for the third tab.
        return prefs().getLong("IdSelected" + tab, defaultId);
    }

    /** Shows these items and selects the one with this id (the first when none has it). */
    public void setItems(List items, long selectedId) {
        this.items = items;
        notifyDataSetChanged();
        // Because indexOfId falls back to the first item, an unknown id selects the first item;
        // nothing is selected only when the list is empty or null.
        int position = indexOfId(selectedId);
        if (position >= 0) {
            selectPosition(position, false);
        }
    }

    private int indexOfId(long id) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        // No match falls back to position 0; -1 comes only when there are no items.
        return items.isEmpty() ? -1 : 0;
    }

    public void selectById(long id) {
        int position = indexOfId(id);
        if (position >= 0) {
            selectPosition(position, false);
        }
    }

    public void selectPosition(int position, boolean animate) {
        // The spinner reports only a change of position, so only then is a report awaited.
        selectingByCode = position != spinner.getSelectedItemPosition();
        spinner.setSelection(position, animate);
    }

    /** The label of the item at this position. */
    public String valueAt(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        // Falls back to name when the item has no label.
        PublisherFilter item = (PublisherFilter) items.get(position);
        return item.label != null ? item.label : item.name;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        titleChanged = true;
        notifyDataSetChanged();
    }

    public void setSpinnerVisible(boolean visible) {
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (actionBar != null) {
            // The bar shows either the spinner or its own title, never both.
            actionBar.setDisplayShowTitleEnabled(!visible);
        }
    }

    @Override
    public void clear() {
        items = null;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The enabled flag is applied again here, so a change to it takes effect at the next
        // refresh.
        spinner.setEnabled(enabled);
        super.notifyDataSetChanged();
        titleChanged = false;
    }

    @Override
    public int getCount() {
        // A null list shows an empty spinner.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((PublisherFilter) items.get(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView first = view.findViewById(android.R.id.text1);
        TextView second = view.findViewById(android.R.id.text2);
        // With title "Reports" and no subtitle, an item labelled "March" shows Reports over March.
        // With no title and no header, it shows March over the subtitle.
        if (showHeader || title != null) {
            first.setText(title);
            second.setText(subTitle != null ? subTitle : valueAt(position));
        } else {
            first.setText(valueAt(position));
            second.setText(subTitle);
        }
        // The second line is hidden when it is empty, e.g. with no title, no header and no
        // subtitle.
        second.setVisibility(second.getText().length() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(valueAt(position));
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The flag is read and cleared before the early return, so a selection made by code while
        // loading does not mark the next user pick as made by code.
        boolean byCode = selectingByCode;
        selectingByCode = false;
        if (loading || items == null) {
            return;
        }
        long itemId = getItemId(position);
        // Saved under the tab on screen now, which is the key getItemIdAt reads back.
        prefs().edit().putLong("IdSelected" + currentTab(), itemId).apply();
        if (listener != null) {
            listener.onSelected(position, itemId, byCode);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
