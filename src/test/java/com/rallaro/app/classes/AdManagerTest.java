/*
 * Robolectric tests of AdManager and of the ad rows in the home list, run with no network. The ad
 * networks' loads fail, so the tests check what happens next. They check the order of networks the
 * server sends, how the next network's index advances and wraps, that a failed banner is removed
 * and not tried again when only one network is listed, and the interval check that allows at most
 * one ad when the home screen starts. Some tests set AdManager's public fields by hand to reach
 * the cases they need.
 */
package com.rallaro.app.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.activity.HomeActivity;
import com.rallaro.app.generic.helper.Utils;
import com.rallaro.app.view.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Context _context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startServer();
    }

    @Test
    public void theNativeAdRowAtPositionFourMovesToTheNextNetworkWhenALoadFails() {
        HomeActivity activity = Screens.home();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id._recycler);
        // Rows are bound after the list loads, so the test waits until position 4 has a view
        // holder.
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(4) != null);

        View row = list.findViewHolderForAdapterPosition(4).itemView;
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof NativeAdView);
        // No network here: the admob load fails (in about 10 s), then the facebook one.
        Host.idleUntil(() -> row.findViewById(R.id._native_admob).getVisibility() == View.GONE
                && row.findViewById(R.id._native_facebook).getVisibility() == View.GONE);
    }

    @Test
    public void theListComesFromTheServerAndTheOrderWrapsAtTheCountOrTheEnd() {
        // A manager with null for the last two arguments is enough to load the network list and
        // step through the order.
        AdManager manager = new AdManager(_context, null, null);
        // setType starts loading the network list from the server. Ad stays null until the answer
        // arrives.
        manager.setType("unknown");
        Host.idleUntil(() -> manager.Ad != null);
        assertArrayEquals(new String[]{"admob", "facebook"}, manager.Ad);

        // Calling setOrder four times with the server's two-entry list gives orders 1, 0, 1, 0.
        int[] orders = new int[4];
        for (int i = 0; i < orders.length; i++) {
            manager.setOrder();
            orders[i] = manager.AdOrder;
        }
        assertArrayEquals(new int[]{1, 0, 1, 0}, orders);

        // After AdTotal is set to 5 and AdOrder reset to 0, four calls give 1, 2, 0, 1.
        manager.AdTotal = 5;
        manager.AdOrder = 0;
        for (int i = 0; i < orders.length; i++) {
            manager.setOrder();
            orders[i] = manager.AdOrder;
        }
        assertArrayEquals(new int[]{1, 2, 0, 1}, orders);
    }

    @Test
    public void aFailedBannerIsRemovedAndTheRotationEndsOnceEveryNetworkFailed() {
        AdManager manager = new AdManager(_context, null, null);
        manager.setType("unknown");
        Host.idleUntil(() -> manager.Ad != null);
        // Leaving one network listed, with AdTotal 1, means a failure has no other network to move
        // on to.
        manager.Ad = new String[]{"facebook"};
        manager.AdTotal = 1;
        RelativeLayout layout = new RelativeLayout(_context);
        manager.setFacebook(layout, null, AdSize.BANNER_HEIGHT_50);

        // setBanner adds one banner view to the layout before it loads.
        manager.setBanner();
        com.facebook.ads.AdView first = manager.Facebook_AdView;
        assertEquals(1, layout.getChildCount());
        // No network here: the load fails, and with one network listed nothing is tried again.
        Host.idleUntil(() -> layout.getChildCount() == 0);
        // An extra second with the same AdView and an empty layout shows that the banner was not
        // rebuilt or retried.
        Host.idleFor(1000);
        assertSame(first, manager.Facebook_AdView);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void anAdShowsAtHomeStartOnlyOnceInTheInterval() {
        // Starting the home screen records that an ad was shown, which turns the check off.
        assertTrue(Utils.showAdEnabled(_context));
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(Utils.showAdEnabled(_context));

        // A last-shown time 1000 ms inside AD_INTERVAL keeps ads off. At the full interval they
        // are on again.
        Utils.setLastAdShown(_context, System.currentTimeMillis() - Utils.AD_INTERVAL + 1000);
        assertFalse(Utils.showAdEnabled(_context));
        Utils.setLastAdShown(_context, System.currentTimeMillis() - Utils.AD_INTERVAL);
        assertTrue(Utils.showAdEnabled(_context));
    }
}
