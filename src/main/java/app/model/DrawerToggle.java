/*
 * Keeps the drawer's action bar toggle in step with its fragment. On each opening it records,
 * once, that the user has seen the drawer, both in the fragment's userLearnedDrawer flag and in
 * the default preferences under "pnavigation_drawer_learned". On opening or closing it asks the
 * activity to rebuild its options menu.
 */
package app.model;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.service.common.NavigationDrawerFragment;
import com.service.secretary.R;

/**
 * The action bar toggle of a {@link NavigationDrawerFragment}'s drawer. The first opening of the
 * drawer is remembered, so that it no longer opens by itself.
 */
public final class DrawerToggle extends ActionBarDrawerToggle {
    public final NavigationDrawerFragment fragment;
    public final Activity activity;
    public final DrawerLayout drawerLayout;

    public DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.fragment = fragment;
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // A fragment that is no longer attached skips both the flag and the menu refresh.
        if (!fragment.isAdded()) {
            return;
        }
        // Only the first opening writes the preference; later openings find the flag already set.
        if (!fragment.userLearnedDrawer) {
            fragment.userLearnedDrawer = true;
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("pnavigation_drawer_learned", true).apply();
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (fragment.isAdded()) {
            activity.invalidateOptionsMenu();
        }
    }
}
