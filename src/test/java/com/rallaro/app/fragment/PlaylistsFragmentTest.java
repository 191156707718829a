/*
 * Robolectric tests of the Playlists tab on the home screen. Row 0 is the "new playlist" row and
 * playlists follow it. The tests create a playlist through the name dialog, open it in
 * PlaylistActivity, and delete it. They also check that a tab whose view is rebuilt keeps only one
 * listener on PlaylistRepository, and that deleting a downloaded song removes it from saved
 * playlists and updates the song count shown in the row.
 */
package com.rallaro.app.fragment;

import static com.rallaro.app.Downloads.row;
import static com.rallaro.app.Downloads.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rallaro.app.Downloads;
import com.rallaro.app.Host;
import com.rallaro.app.R;
import com.rallaro.app.Screens;
import com.rallaro.app.activity.PlaylistActivity;
import com.rallaro.app.data.model.PlaylistModel;
import com.rallaro.app.data.model.SongModel;
import com.rallaro.app.data.repository.MediaRepository;
import com.rallaro.app.data.repository.PlaylistRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {

    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        // Index 2 of the home tabs is Playlists.
        list = Downloads.tab(2, PlaylistsFragment.class);
    }

    @Test
    public void newPlaylistRowCreatesANamedPlaylistThatOpensAndDeletes() {
        row(list, 0).findViewById(R.id._new).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("  Road trip ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(10);
        assertEquals("Road trip", text(list, 1, R.id._title));
        assertEquals("0 songs", text(list, 1, R.id._count));

        row(list, 1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());
        // The extra carries the id of the only stored playlist, which is the one just created.
        assertEquals(PlaylistRepository.getInstance().getAll().get(0).id, started.getStringExtra(PlaylistActivity.EXTRA_PLAYLIST_ID));

        row(list, 1).findViewById(R.id._delete).performClick();
        assertTrue(PlaylistRepository.getInstance().getAll().isEmpty());
        // After the delete only the "new playlist" row is left.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aTabWhoseViewIsBuiltAgainListensOnlyOnce() throws Exception {
        ViewPager pager = (ViewPager) Screens.lastHome.get().findViewById(R.id._pager);
        // Moving two pages away lets the pager drop the Playlists view. Coming back builds it
        // again, which is seen when a "_new" view exists once more.
        pager.setCurrentItem(0);
        Host.idleUntil(() -> !list.isAttachedToWindow());
        pager.setCurrentItem(2);
        Host.idleUntil(() -> Screens.lastHome.get().findViewById(R.id._new) != null);

        // The repository's private listener list is read by reflection. A size of 1 shows that the
        // rebuilt view replaced its listener and did not add a second one.
        Field listeners = PlaylistRepository.class.getDeclaredField("_onChangeListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(PlaylistRepository.getInstance())).size());
    }

    @Test
    public void deletingADownloadedSongCleansItOutOfThePlaylists() throws Exception {
        List<SongModel> songs = Downloads.add(RuntimeEnvironment.getApplication(), 2);
        PlaylistModel playlist = PlaylistModel.newPlaylist("Mix");
        playlist.songs.addAll(songs);
        PlaylistRepository.getInstance().save(playlist);
        assertEquals("2 songs", text(list, 1, R.id._count));

        // Removing the song from the playlist happens before deleteSong returns. The row's count
        // only updates after idling, and it uses the singular "1 song".
        MediaRepository.getInstance().deleteSong(songs.get(0));
        assertEquals("Song 2", PlaylistRepository.getInstance().get(playlist.id).songs.get(0).title);
        assertEquals(1, PlaylistRepository.getInstance().get(playlist.id).songs.size());
        Host.idleFor(10);
        assertEquals("1 song", text(list, 1, R.id._count));
    }
}
