/*
 * Main screen with a toolbar search that opens SearchActivity with the submitted query, and tabs
 * from NavigationAdapter built only after the media service binding is reported. On creation it
 * points the global exception handler at this activity and flushes stored errors, runs the message
 * check, and records an interstitial. Back closes an open search first. Otherwise, exiting needs
 * two requests within four seconds, enforced in finish().
 */
package com.rallaro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.rallaro.app.R;
import com.rallaro.app.classes.AdManager;
import com.rallaro.app.data.adapter.NavigationAdapter;
import com.rallaro.app.generic.helper.GeneralExceptionHandler;
import com.rallaro.app.generic.helper.MessageHelper;
import com.rallaro.app.generic.helper.Utils;

public class HomeActivity extends BaseActivity {

    // UIs
    private TabLayout _tabLayout;
    private ViewPager _pager;
    private SearchView _searchView;

    // Adapters
    private NavigationAdapter _adapter;

    // Flags
    private boolean _allowExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The handler gets this activity as its context before sendErrors is called.
        GeneralExceptionHandler.getInstance().setContext(this);
        GeneralExceptionHandler.getInstance().sendErrors();

        MessageHelper.Check(this);

        prepareToolbar();
        InterstitialShow();
    }

    @Override
    public void onBound() {
        super.onBound();
        prepare();
    }

    private void prepare() {
        // The null check makes setup run once, even if onBound fires again after a later rebind in
        // onStart.
        if (_tabLayout == null) {
            _tabLayout = Utils.getView(this, R.id._tabLayout, TabLayout.class);
            _pager = Utils.getView(this, R.id._pager, ViewPager.class);

            _adapter = new NavigationAdapter(getSupportFragmentManager(), this);
            _pager.setAdapter(_adapter);
            // One page on each side of the visible tab stays alive.
            _pager.setOffscreenPageLimit(1);
            _tabLayout.setupWithViewPager(_pager);
        }
    }

    private void prepareToolbar() {
        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        _searchView = (SearchView) MenuItemCompat.getActionView(item);
        // If the action view is null, search is simply not wired.
        if (_searchView != null) {
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning true consumes typing, so nothing is filtered live; search only
                    // runs on submit.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The keyboard is hidden and the view collapsed after launching, so the user
                    // returns to a closed search.
                    Utils.hideKeyboard(HomeActivity.this, _searchView);
                    startActivity(new Intent(HomeActivity.this, SearchActivity.class).putExtra("query", query));
                    _searchView.setIconified(true);
                    _searchView.onActionViewCollapsed();
                    return true;
                }
            };
            _searchView.setOnQueryTextListener(queryTextListener);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two social items open fixed web pages; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.action_facebook:
                Utils.browse(this, "https://www.facebook.com/sampleplayer");
                return true;
            case R.id.action_twitter:
                Utils.browse(this, "https://twitter.com/sampleplayer");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // _searchView is null until the options menu is created, and without a search action view.
        if (_searchView != null && !_searchView.isIconified()) {
            _searchView.setQuery("", false);
            _searchView.setIconified(true);
        } else
            // finish() asks for the second back; since Android 12 the platform's back only moves
            // a root task to the back without calling it.
            finish();
    }

    @Override
    public void finish() {
        // The first call shows a toast and sets _allowExit for 4000 ms; a second call within that
        // window really finishes. Calls at 0 s and 3 s exit, while calls at 0 s and 5 s show the
        // toast twice.
        if (_allowExit) {
            super.finish();
        } else {
            Toast.makeText(this, R.string.text_tap_to_exit, Toast.LENGTH_SHORT).show();
            _allowExit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    _allowExit = false;
                }
            }, 4000);
        }
    }

    private void InterstitialShow() {
        // Only when ads are enabled, an AdManager is set to the interstitial type and the current
        // time is stored as the last ad shown.
        if (Utils.showAdEnabled(this)) {
            AdManager adManager = new AdManager(getApplicationContext(), this, null);
            adManager.setType("interstitial");
            Utils.setLastAdShown(this, System.currentTimeMillis());
        }
    }

}
