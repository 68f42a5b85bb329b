/*
 * Hosts the navigation drawer's ListView of AttendanceFilter items and reports selections to the
 * activity, which must implement NavigationCallbacks. onCreate reads the learned-drawer preference
 * and any saved position, then calls selectItem; only selectedPosition changes, because no adapter
 * exists yet. The host later calls setup with the items. setup installs the adapter, checks either
 * the recommended row or the row matching an id, and, when a DrawerLayout is given, wires a
 * DrawerToggle and may open the drawer. After that, selectItem checks the row, closes the drawer
 * and reports the adapter item.
 */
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
import androidx.appcompat.app.ActionBar;
import app.model.DrawerToggle;
import app.model.FileListAdapter;
import app.model.ItemClickListener;
import app.model.ItemLongClickListener;
import model.NavigationCallbacks;
import app.tasks.TaskDispatcher;

import java.util.List;

public class NavigationDrawerFragment extends Fragment {
    public DrawerToggle drawerToggle;
    public View drawerContainer;
    public DrawerLayout drawerLayout;
    public ListView listView;
    public boolean isDrawerInit = false;
    public FileListAdapter adapter;
    public boolean fromSavedState;
    public boolean userLearnedDrawer;
    /**
     * Constant true, so selectItem always closes the drawer when one exists.
     */
    public final boolean closeDrawerOnSelect = true;
    public NavigationCallbacks callbacks;
    /**
     * Written to the instance-state bundle and read back in onCreate.
     */
    public int selectedPosition = 0;

    /**
     * Returns null unless the stored position is inside the list and that row is actually checked.
     * For example, position 2 of 5 checked rows returns item 2.
     */
    public final AttendanceFilter getSelectedItem() {
        if (this.selectedPosition != -1 && this.listView != null && this.selectedPosition < this.listView.getCount() && this.listView.isItemChecked(this.selectedPosition)) {
            return (AttendanceFilter) this.listView.getItemAtPosition(this.selectedPosition);
        }
        return null;
    }

    /**
     * Linear scan over the list view's rows, with no header or footer added here. -1 only triggers
     * a log warning before the search. Returns -1 when nothing matches.
     */
    public final int findPositionById(long id) {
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
            this.drawerLayout.closeDrawer(this.drawerContainer);
        }
        // When onCreate calls this before setup, adapter is still null and no callback fires. Position
        // indexes adapter.items, not the list view.
        if (this.callbacks != null && this.adapter != null) {
            this.callbacks.onNavigationItemSelected((AttendanceFilter) this.adapter.items.get(position));
        }
    }

    /**
     * selectedPosition changes even when the list view is missing, but true is returned only if a
     * row was checked. -1 leaves the previous selection as it was.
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
        // With no DrawerLayout, a first item of type 4 is disabled. The list must not be empty.
        if (drawerLayout == null && ((AttendanceFilter) list.get(0)).type == 4) {
            ((AttendanceFilter) list.get(0)).enabled = false;
        }
        // The host must be a BaseActivity with a support action bar, whose themed context styles
        // the adapter.
        BaseActivity baseActivity = (BaseActivity) this.getActivity();
        ActionBar supportActionBar = baseActivity.getSupportActionBar();
        this.adapter = new FileListAdapter(supportActionBar.getThemedContext(), list);
        this.listView.setAdapter(this.adapter);
        // A non-negative recommended position wins; otherwise the row is found by id, and an
        // unknown id leaves the old selection.
        if (recomendedSelect >= 0) {
            this.setCheckedItem(recomendedSelect);
        } else {
            this.setCheckedItem(this.findPositionById(id));
        }
        // Looked up in the activity's layout, so setup has to run after the activity's content
        // view is set.
        this.drawerContainer = this.getActivity().findViewById(R.id.folders_nav_drawer);
        this.drawerLayout = drawerLayout;
        // Home-as-up is enabled even when there is no DrawerLayout.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        if (this.drawerLayout != null) {
            this.drawerToggle = new DrawerToggle(this, this.getActivity(), this.drawerLayout);
            // Open the drawer on first use unless the state is being restored.
            if (!this.userLearnedDrawer && !this.fromSavedState) {
                // Opening here happens only on a fresh start before the user has learned the
                // drawer.
                this.drawerLayout.openDrawer(this.drawerContainer);
            }
            // View.post queues this task on the UI thread, so it runs after setup returns.
            this.drawerLayout.post(new TaskDispatcher(11, this));
            this.drawerLayout.setDrawerListener(this.drawerToggle);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the toggle receives home-button presses through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach with a clearer message.
            this.callbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException cexception) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator in step with the new configuration.
        if (this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so until the preference is set, setup opens the drawer on a fresh
        // start.
        this.userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("pnavigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // A restored position also sets fromSavedState, which stops setup from opening the
            // drawer automatically.
            this.selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            this.fromSavedState = true;
        }
        this.selectItem(this.selectedPosition);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.listView = (ListView) inflater.inflate(2131492938, container, false);
        this.listView.setDividerHeight(0);
        // Clicks use ItemClickListener kind 1 and long presses use ItemLongClickListener, both
        // bound to this fragment.
        this.listView.setOnItemClickListener(new ItemClickListener(1, this));
        this.listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        return this.listView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so that a later selectItem does not report to a detached activity.
        this.callbacks = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        DrawerToggle toggle = this.drawerToggle;
        // Only the home button is handled, and only while the indicator is enabled; the toggle
        // then opens or closes the drawer unless its lock mode keeps it as it is. Returning true
        // consumes the event.
        return toggle != null && toggle.onOptionsItemSelected(item);
    }

    /** Opens the drawer at the given edge (GravityCompat.START for the menu). */
    public final void open(int gravity) {
        // Has no effect when setup was given no DrawerLayout.
        if (this.drawerLayout != null) {
            this.drawerLayout.openDrawer(gravity);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Always saved. onCreate restores it and re-selects that item.
        outState.putInt("selected_navigation_drawer_position", this.selectedPosition);
    }
}
