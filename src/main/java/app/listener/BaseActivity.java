/*
 * Routes an activity's content, menus, title and lifecycle through one lazily made
 * AppCompatDelegate, so a FragmentActivity gets AppCompat action bar and toolbar support. Every
 * content setter and findViewById go to the delegate, so views live in the delegate's content area
 * rather than the plain window's. Each lifecycle callback forwards to the delegate after the
 * platform call, except onCreate, which forwards before it. getSupportLoaderManager wraps the
 * androidx manager in the app LoaderManager and makes a new wrapper on each call.
 */
package app.listener;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.loader.LoaderManager;

import com.service.secretary.R;

/**
 * Base of the app's screens: a FragmentActivity that runs the AppCompat delegate, so that a
 * toolbar serves as its action bar (getSupportActionBar), and hands out its loader manager as an
 * app {@link LoaderManager}.
 */
public abstract class BaseActivity extends FragmentActivity implements ActionBarDrawerToggle.DelegateProvider {
    /**
     * Made on first use by getDelegate, with a null callback, and then kept for the activity's
     * life.
     */
    private AppCompatDelegate delegate;

    public AppCompatDelegate getDelegate() {
        // Lazy creation lets every caller, onCreate included, share one delegate without an
        // ordering rule.
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory is installed and the delegate created before super.onCreate, so that
        // any inflation during the platform's creation already goes through AppCompat.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    /** The action bar, or null when the screen has none. */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public LoaderManager getSupportLoaderManager() {
        // Each call returns a new wrapper around the same androidx manager of this activity, so
        // wrappers should not be compared by identity.
        return LoaderManager.getInstance(this);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * A layout with a toolbar (id toolbar) gets no action bar from the window, so that the toolbar
     * can be set as the action bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated without a parent so it can be searched for a toolbar before any
        // content is set. Without a parent, the root's layout params are not applied.
        View view = getLayoutInflater().inflate(layoutResID, null);
        if (view.findViewById(R.id.toolbar) != null) {
            // A window feature must be requested before content is set, which is why this comes
            // first.
            getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the delegate's content, where every setContentView overload here puts the
        // views.
        return getDelegate().findViewById(id);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Title changes reach the delegate so its action bar shows the new title.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getDelegate().onSaveInstanceState(outState);
    }

    @Override
    public void invalidateOptionsMenu() {
        // super is not called; invalidation is left to the delegate alone.
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() {
        // Lets an ActionBarDrawerToggle work with the delegate's action bar.
        return getDelegate().getDrawerToggleDelegate();
    }
}
