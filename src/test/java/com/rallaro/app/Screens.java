package com.rallaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallaro.app.activity.HomeActivity;
import com.rallaro.app.fragment.PopularsFragment;
import com.rallaro.app.service.helper.MediaServiceConnector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the tests of the screens share: the bound home screen and the rows a list shows. */
public final class Screens {

    private Screens() {
    }

    /** The last home screen started, to close it. */
    public static ActivityController<HomeActivity> lastHome;

    /** HomeActivity started and bound to MediaService (it builds its tabs then). */
    public static HomeActivity home() {
        // Kept so a test can close the screen afterwards.
        lastHome = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = lastHome.get();
        // The wrapper appears once MediaService has connected; the tabs are built only then.
        Host.idleUntil(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);
        return activity;
    }

    public static RecyclerView popularList(HomeActivity home) {
        return (RecyclerView) popular(home).getView().findViewById(R.id._recycler);
    }

    /**
     * Returns null when no PopularsFragment has been created yet; popularList then throws.
     */
    public static PopularsFragment popular(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof PopularsFragment)
                return (PopularsFragment) f;
        return null;
    }

    /** The texts of the _title views of the rows laid out in the list, top to bottom. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id._title);
            if (title != null)
                titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    /** Waits a little while answering what the server sends, for checks that nothing more came. */
    public static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
