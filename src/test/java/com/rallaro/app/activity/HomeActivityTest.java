package com.rallaro.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.service.helper.MediaServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void startShowsToolbarMenuAndThreeTabsOnceTheServiceIsBound() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.idleUntil(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id._tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(0).getText());
        assertEquals("Downloads", tabs.getTabAt(1).getText());
        assertEquals("Playlists", tabs.getTabAt(2).getText());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id._toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
    }
}
