/*
 * The delegate is created on first use and shares the activity's lifecycle. onCreate,
 * onPostCreate, onPostResume, onConfigurationChanged, onStop and onDestroy each forward to it.
 * Content, menu inflation, menu invalidation and title changes also go to the delegate, so the
 * layout ends up under its decor.
 */
package mmi.android.timetable.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity with appcompat's action bar: the delegate installs the Toolbar decor
 * (R.id.action_bar) and takes the content. Subclasses call setPreferencesResource before
 * super.onCreate.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * This is created lazily by getDelegate, and that instance serves the activity's whole life.
     */
    private AppCompatDelegate delegate;
    /**
     * This stays 0 unless a subclass calls setPreferencesResource before super.onCreate.
     */
    private int preferencesResource;

    protected void setPreferencesResource(int id) {
        preferencesResource = id;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate inflates anything, so the
        // later views get appcompat's versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferencesResource);
        // This enables the up arrow, which subclasses handle as android.R.id.home.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null callback means no appcompat callback handler is attached.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content is routed through the delegate, so it lands under the toolbar decor and not
        // over it.
        getDelegate().setContentView(layoutResID);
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
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The title is forwarded so the toolbar shows the same text as the activity.
        getDelegate().setTitle(title);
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
}
