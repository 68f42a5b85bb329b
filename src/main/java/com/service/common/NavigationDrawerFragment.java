package com.service.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.database.AttendanceFilter;
import app.listener.BaseActivity;
import app.listener.SupportActionBar;
import app.model.DrawerToggle;
import app.model.FileListAdapter;
import app.model.ItemClickListener;
import app.model.ItemLongClickListener;
import app.model.NavigationCallbacks;
import app.tasks.TaskDispatcher;

import java.util.List;

/**
 * Drawer list of AttendanceFilter items. The host activity must implement NavigationCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {
    public DrawerToggle drawerToggle;
    public View drawerContainer;
    public DrawerLayout drawerLayout;
    public ListView listView;
    public boolean isDrawerInit = false;
    public FileListAdapter adapter;
    public boolean fromSavedState;
    public boolean userLearnedDrawer;
    public final boolean closeDrawerOnSelect = true;
    public NavigationCallbacks callbacks;
    public int selectedPosition = 0;

    public final AttendanceFilter getSelectedItem() {
        // Returns an item only when the position is in range and actually checked. Otherwise it
        // returns null.
        if (this.selectedPosition != -1 && this.listView != null && this.selectedPosition < this.listView.getCount() && this.listView.isItemChecked(this.selectedPosition)) {
            return (AttendanceFilter) this.listView.getItemAtPosition(this.selectedPosition);
        }
        return null;
    }

    public final int findPositionById(long id) {
        // -1 is only logged and the search still runs. No match returns -1, which setCheckedItem
        // ignores.
        if (id == -1) {
            Log.e("AVISO!", "O id -1 é reservado para outros items");
        }
        for (int i = 0; i <= this.listView.getCount() - 1; i++) {
            if (((AttendanceFilter) this.listView.getItemAtPosition(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    public final void selectItem(int position) {
        this.setCheckedItem(position);
        if (this.drawerLayout != null && this.closeDrawerOnSelect) {
            this.drawerLayout.b(this.drawerContainer);
        }
        // When q calls this before setup, adapter is still null and no callback fires. Position
        // indexes adapter.items, not the list view.
        if (this.callbacks != null && this.adapter != null) {
            this.callbacks.onItemSelected((AttendanceFilter) this.adapter.items.get(position));
        }
    }

    /**
     * selectedPosition is updated even when listView is null. The return value tells whether the
     * view was actually checked.
     */
    public final boolean setCheckedItem(int position) {
        if (position != -1) {
            this.selectedPosition = position;
            if (this.listView != null) {
                this.listView.setItemChecked(position, true);
                return true;
            }
        }
        return false;
    }

    public final void setup(DrawerLayout drawerLayout, List list, int recomendedSelect, long id) {
        // Without a drawer layout, a first item of type 4 is disabled. In that case list must not
        // be empty, or get(0) throws.
        if (drawerLayout == null && ((AttendanceFilter) list.get(0)).type == 4) {
            ((AttendanceFilter) list.get(0)).enabled = false;
        }
        BaseActivity baseActivity = (BaseActivity) this.d();
        SupportActionBar supportActionBar = baseActivity.getSupportActionBar();
        this.adapter = new FileListAdapter(supportActionBar.getThemedContext(), list);
        this.listView.setAdapter(this.adapter);
        // A non-negative recommended position wins. Otherwise the item is found by id, and -1
        // leaves the selection unchanged.
        if (recomendedSelect >= 0) {
            this.setCheckedItem(recomendedSelect);
        } else {
            this.setCheckedItem(this.findPositionById(id));
        }
        this.drawerContainer = this.d().findViewById(R.id.folders_nav_drawer);
        this.drawerLayout = drawerLayout;
        supportActionBar.setHomeAsUpEnabled(true);
        supportActionBar.enableHomeButton();
        if (this.drawerLayout != null) {
            this.drawerToggle = new DrawerToggle(this, this.d(), this.drawerLayout);
            // Open the drawer on first use unless the state is being restored.
            if (!this.userLearnedDrawer && !this.fromSavedState) {
                this.drawerLayout.p(this.drawerContainer);
            }
            this.drawerLayout.post(new TaskDispatcher(11, this));
            this.drawerLayout.setDrawerListener(this.drawerToggle);
        }
    }

    @Override
    public final void m(Bundle savedInstanceState) {
        I = true;
        if (!G) {
            G = true;
            if (this.l() && !C) {
                this.w.q.supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        I = true;
        try {
            // Rethrown with a message naming the interface the host must implement.
            this.callbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException cexception) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        I = true;
        if (this.drawerToggle != null) {
            // The indicator is fetched again after a configuration change, then synced.
            this.drawerToggle.upIndicator = this.drawerToggle.activityDelegate.getUpIndicator();
            this.drawerToggle.syncState();
        }
    }

    @Override
    public final void q(Bundle savedInstanceState) {
        super.q(savedInstanceState);
        this.userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(this.d()).getBoolean("pnavigation_drawer_learned", false);
        if (savedInstanceState != null) {
            this.selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            // Marks a restore so setup does not open the drawer automatically.
            this.fromSavedState = true;
        }
        this.selectItem(this.selectedPosition);
    }

    @Override
    public final View r(LayoutInflater inflater, ViewGroup container) {
        this.listView = (ListView) inflater.inflate(2131492938, container, false);
        this.listView.setDividerHeight(0);
        this.listView.setOnItemClickListener(new ItemClickListener(1, this));
        this.listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        return this.listView;
    }

    @Override
    public final void u() {
        I = true;
        this.callbacks = null;
    }

    @Override
    public final boolean w(MenuItem item) {
        DrawerToggle toggle = this.drawerToggle;
        // Only the home button is handled, and only while the indicator is enabled. Returning true
        // consumes the event.
        if (toggle != null && item != null && item.getItemId() == android.R.id.home && toggle.indicatorEnabled) {
            DrawerLayout layout = toggle.drawerLayout;
            // 8388611 is the start gravity of the drawer.
            int lockMode = layout.g(8388611);
            View view = layout.d(8388611);
            // Lock mode 2 (LOCK_MODE_LOCKED_OPEN) blocks the first branch and 1
            // (LOCK_MODE_LOCKED_CLOSED) the second, so a locked drawer keeps its state.
            if ((view != null && DrawerLayout.o(view)) && lockMode != 2) {
                View drawer = layout.d(8388611);
                if (drawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.j(8388611));
                }
                layout.b(drawer);
            } else if (lockMode != 1) {
                View drawer = layout.d(8388611);
                if (drawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.j(8388611));
                }
                layout.p(drawer);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void x(Bundle outState) {
        // Always saved. q restores it and re-selects that item.
        outState.putInt("selected_navigation_drawer_position", this.selectedPosition);
    }
}
