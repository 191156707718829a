/*
 * Robolectric tests that drive the home screen from outside, through its tabs, toolbar menu, back
 * key, the server's message dialog and the store for crashes that nothing caught. Most tests start
 * the home screen with Screens.home() against the server that Host starts before each test. They
 * then wait on Host for work that finishes later, read the results through Robolectric shadows,
 * and check texts, started intents and whether the activity is finishing. Two tests also change
 * process-wide state, the default locale and a thread's uncaught-exception path. They restore it
 * or check it in the same test.
 */
package com.rallaro.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any screen starts, because the message dialog checked
        // below comes from it.
        Host.startServer();
    }

    @Test
    public void startShowsToolbarMenuAndThreeTabsOnceTheServiceIsBound() {
        HomeActivity activity = Screens.home();

        // The tab texts and their order are asserted, so renaming or reordering a tab breaks this
        // test.
        TabLayout tabs = (TabLayout) activity.findViewById(R.id._tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(0).getText());
        assertEquals("Downloads", tabs.getTabAt(1).getText());
        assertEquals("Playlists", tabs.getTabAt(2).getText());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id._toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
    }

    @Test
    public void socialMenuItemsOpenTheBrowser() {
        HomeActivity activity = Screens.home();

        // Each social menu entry is expected to start an ACTION_VIEW intent for its page, read
        // back through the activity shadow's queue of started activities.
        shadowOf(activity).clickMenuItem(R.id.action_facebook);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/sampleplayer", intent.getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_twitter);
        assertEquals("https://twitter.com/sampleplayer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheSearchViewThenExitsOnlyOnASecondBackWithinFourSeconds() {
        HomeActivity activity = Screens.home();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id._toolbar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // Expanding the search view first makes the first back press have something to collapse.
        searchView.setIconified(false);

        // The first back only collapses the search. It shows no toast and does not count toward
        // exiting.
        activity.onBackPressed();
        assertTrue(searchView.isIconified());
        assertNull(ShadowToast.getLatestToast());

        // With the search closed, a back press shows the exit hint but leaves the activity
        // running.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 4100 ms passes the four-second window, so the next back press counts as a first
        // press again and does not finish the activity.
        Host.idleFor(4100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Only a second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeTheMenuIsCreatedAsksForTheSecondBack() {
        // Only create() is run, with no start or resume, so the toolbar menu and its search view
        // may not exist yet. Back must still take the exit-hint path.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().get();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServersMessageShowsInADialogThatIsCancelableAsItSays() {
        Screens.home();
        // The dialog appears only after the server answers, so the test waits for it rather than
        // checking right away.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version is ready. Update now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        // The positive button is expected to open the server's page in a browser. That intent is
        // read from the application shadow, not the activity's.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
        assertEquals("http://localhost:8090/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        Locale locale = Locale.getDefault();
        try {
            // With a Turkish default locale the same message comes back as a dialog that cannot be
            // cancelled. The test waits for a dialog other than the first one.
            Locale.setDefault(new Locale("tr"));
            Screens.home();
            Host.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

            // With a German locale no new dialog appears within two seconds, so the latest dialog
            // is still the Turkish one.
            Locale.setDefault(Locale.GERMAN);
            Dialog last = ShadowDialog.getLatestDialog();
            Screens.home();
            Host.idleFor(2000);
            assertEquals(last, ShadowDialog.getLatestDialog());
        } finally {
            // The default locale is shared by the whole process, so it is put back even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anUncaughtCrashIsKeptAndSentAtTheNextStart() throws Exception {
        // A throw on a plain thread reaches the default uncaught-exception handler, which writes
        // the exception text into default shared preferences under "_uncaughtErrors". join() makes
        // sure that write happens before the check.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getString("_uncaughtErrors", "").contains("IllegalStateException: boom"));

        // Starting the home screen sends the stored crash text and resets the entry to empty.
        Screens.home();
        assertEquals("", preferences.getString("_uncaughtErrors", ""));
    }
}
