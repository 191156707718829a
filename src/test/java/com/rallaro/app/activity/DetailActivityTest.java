package com.rallaro.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.data.adapter.RelatedSongsAdapter;
import com.rallaro.app.data.model.SongModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        home = Screens.home();
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingASongRowOpensItsScreenWithTitleChannelAndRelatedSongs() {
        RecyclerView list = Screens.popularList(home);
        Host.idleUntil(() -> list.getChildCount() > 2);
        list.getChildAt(1).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s01", ((SongModel) started.getSerializableExtra(SongModel.class.getName())).id);

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
        assertEquals("Morning Scale", text(detail, R.id._title));
        assertEquals("Do Re Mi Trio", text(detail, R.id._channel));
        RecyclerView related = (RecyclerView) detail.findViewById(R.id._recycler);
        Host.idleUntil(() -> ((RelatedSongsAdapter) related.getAdapter()).getCollection().size() == 8);
        // the same genre (folk) comes first
        assertEquals(Arrays.asList("Related songs", "Tin Roof Rain", "River Stones"), Screens.titles(related).subList(0, 3));
    }

    @Test
    public void unknownSongShowsTheHttpCodeInTheErrorView() {
        SongModel song = new SongModel("nope", "Nope", "Nobody", "", "http://localhost:8090/pictures/nope.png", "0:03");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(home, DetailActivity.class).putExtra(SongModel.class.getName(), song)).setup().get();
        TextView error = (TextView) detail.findViewById(R.id._errorView).findViewById(R.id._text);
        Host.idleUntil(error::isShown);
        assertEquals("404 Something went wrong", error.getText().toString());
    }
}
