/*
 * Robolectric tests for the popular-songs screen of the home activity, run against a local test
 * server. setUp opens the screen and waits for the first page to load, so every test starts from
 * the same six songs. songs() reads the adapter's collection and ids() maps it to song ids for
 * compact assertions. The tests cover the header and first page, paging when the end of the list
 * is reached, pull-to-refresh, and the error view.
 */
package com.rallaro.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.activity.HomeActivity;
import com.rallaro.app.data.adapter.PopularSongsAdapter;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.ApiRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopularsFragmentTest {

    private PopularsFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        HomeActivity home = Screens.home();
        list = Screens.popularList(home);
        fragment = Screens.popular(home);
        // Waiting for exactly six songs means each test begins with only the first page loaded and
        // no second page pending.
        Host.idleUntil(() -> songs().size() == 6);
    }

    private List<SongModel> songs() {
        // The cast assumes the list's adapter is a PopularSongsAdapter; any other adapter would
        // throw ClassCastException here.
        return ((PopularSongsAdapter) list.getAdapter()).getCollection();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (SongModel song : songs())
            ids.add(song.id);
        return ids;
    }

    @Test
    public void firstPageShowsUnderItsHeaderAndTheEndOfTheListPagesInTheNextByOffset() {
        // The header row sits at position 0, ahead of the songs, so the first three song titles
        // fill positions 1 to 3.
        assertEquals(Arrays.asList("Popular music", "Morning Scale", "Blue Harbour", "Cloud Song"),
                Screens.titles(list).subList(0, 4));

        // With the header at 0 and six songs at 1 to 6, position 6 is the last row, which triggers
        // loading of the next page.
        list.scrollToPosition(6);
        Host.idleUntil(() -> songs().size() == 12);
        // The second page s07 to s12 is appended after the first, so the next request starts at
        // offset 6.
        assertEquals(Arrays.asList("s01", "s02", "s03", "s04", "s05", "s06", "s07", "s08", "s09", "s10", "s11", "s12"), ids());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageInPlaceOfTheList() {
        list.scrollToPosition(6);
        Host.idleUntil(() -> songs().size() == 12);

        fragment.onRefresh();
        // The wait skips both the cleared list (size 0) and the old two-page list (size 12), so it
        // ends only once the reloaded page is in place.
        Host.idleUntil(() -> songs().size() != 0 && songs().size() != 12);
        // Only the first six ids remain, so the refresh replaced the list rather than appending to
        // it.
        assertEquals(Arrays.asList("s01", "s02", "s03", "s04", "s05", "s06"), ids());
    }

    @Test
    public void failedLoadShowsItsCodeOrNoNetworkOnlyOverAnEmptyList() throws Exception {
        TextView error = (TextView) fragment.getView().findViewById(R.id._errorView).findViewById(R.id._text);
        // The repository is called directly with the fragment's own callback, which is how the
        // failure reaches the fragment.
        ApiRepository.getInstance().featured(-1, fragment._callback, false); // the server answers 400
        Screens.settle();
        // A failure while rows are still listed keeps the error view hidden.
        assertFalse(error.isShown()); // the rows stay in sight

        ((PopularSongsAdapter) list.getAdapter()).setCollection(new ArrayList<>()); // as a refresh does
        // The same failure over an empty adapter now shows the error view, with the HTTP code
        // before the message.
        ApiRepository.getInstance().featured(-1, fragment._callback, false);
        Host.idleUntil(error::isShown);
        assertEquals("400 Something went wrong", error.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info on the shadowed ConnectivityManager, the next failure is
        // reported as no network instead of by its code.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ApiRepository.getInstance().featured(-1, fragment._callback, false);
        Host.idleUntil(() -> error.getText().toString().equals("No network connection"));
    }
}
