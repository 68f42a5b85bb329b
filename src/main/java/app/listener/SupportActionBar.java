package app.listener;

import android.content.Context;

import androidx.appcompat.app.ActionBar;

/**
 * The action bar of a {@link BaseActivity}, with the calls the screens make on it.
 */
public final class SupportActionBar {
    public final ActionBar actionBar;

    public SupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public Context getThemedContext() {
        return actionBar.getThemedContext();
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayHomeAsUp(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void enableHomeButton() {
        actionBar.setHomeButtonEnabled(true);
    }

    public void setHomeEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(int resId) {
        actionBar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    public void showSubtitle(CharSequence subtitle) {
        actionBar.setSubtitle(subtitle);
    }

    public void hideSubtitle() {
        actionBar.setSubtitle(null);
    }

    /** The tab at the position, or null when the bar shows no tabs. */
    public ActionBar.Tab getTab(int position) {
        if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            return null;
        }
        return actionBar.getTabAt(position);
    }
}
