/*
 * Robolectric tests of search, from the toolbar's search view on the home screen to the results
 * screen that SearchActivity shows for a "query" extra. The results come from the local server in
 * pages. The list asks for the next page when it is scrolled to its end, and stops asking once a
 * page comes back without a token. A query with no match shows the error view's text instead.
 */
package com.rallaro.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.data.adapter.SearchAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Set in setUp. It is used both as the screen whose toolbar is searched and as the context for
     * the intent that starts the results screen.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        home = Screens.home();
    }

    /**
     * Builds the same intent the toolbar produces, so the results screen can be tested without
     * following the started intent.
     */
    private SearchActivity search(String query) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(home, SearchActivity.class).putExtra("query", query)).setup().get();
    }

    @Test
    public void submitInTheToolbarOpensResultsForTheQueryPagedByToken() throws Exception {
        MenuItem item = ((Toolbar) home.findViewById(R.id._toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("song", true);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("song", started.getStringExtra("query"));

        RecyclerView list = (RecyclerView) search("song").findViewById(R.id._recycler);
        SearchAdapter adapter = (SearchAdapter) list.getAdapter();
        // Waiting for at least four items makes sure the first page has arrived, since item 0 is
        // the header row.
        Host.idleUntil(() -> adapter.getCollection().size() >= 4);
        assertEquals(Arrays.asList("Results for \"song\"", "Cloud Song", "Lantern Song"), Screens.titles(list).subList(0, 3));

        // Scrolling to the last row triggers the request for the next page. The list grows to 7
        // items.
        list.scrollToPosition(adapter.getItemCount() - 1);
        Host.idleUntil(() -> adapter.getCollection().size() == 7);
        list.scrollToPosition(7); // the last page had no token: nothing more is asked for
        Screens.settle();
        // The count stays at 7 after the extra scroll and settling, which shows that no further
        // page was requested.
        assertEquals(7, adapter.getCollection().size());
        assertEquals("Neon Song", adapter.getCollection().get(6).title);
    }

    @Test
    public void queryWithNoMatchShowsNoResults() {
        TextView error = (TextView) search("zzz").findViewById(R.id._errorView).findViewById(R.id._text);
        Host.idleUntil(error::isShown);
        assertEquals("No results", error.getText().toString());
    }
}
